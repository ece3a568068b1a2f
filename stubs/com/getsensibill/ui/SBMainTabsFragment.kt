/* Stand-in for the receipts SDK's main screen. */
package com.getsensibill.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

class SBMainTabsFragment : Fragment() {

    /**
     * Shows only a label, while the SDK's fragment presents its receipts screen.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        TextView(context).also { it.text = "Receipts" }
}
