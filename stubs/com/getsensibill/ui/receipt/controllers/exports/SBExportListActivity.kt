/* Stand-in for the receipts SDK's list of exports. */
package com.getsensibill.ui.receipt.controllers.exports

import android.app.Activity
import android.content.Context
import android.content.Intent

class SBExportListActivity : Activity() {
    companion object {
        fun newIntent(context: Context) = Intent(context, SBExportListActivity::class.java)
    }
}
