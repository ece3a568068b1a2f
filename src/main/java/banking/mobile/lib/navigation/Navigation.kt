/*
 * Feature and bottom-menu types; each menu type pairs a menu item id with the activity that item
 * opens.
 */
package banking.mobile.lib.navigation

import android.app.Activity

import com.banking.bankinglibrary.R
import com.banking.bankinglibrary.activities.MobileCashActivity
import com.banking.bankinglibrary.activities.ReceiptsActivity

object Features {
    enum class Type { MOBILE_CASH, RECEIPTS }
}

object MenuItems {
    enum class Type(val itemId: Int, val activity: Class<out Activity>) {
        MOBILE_CASH(R.id.nav_mobile_cash, MobileCashActivity::class.java),
        RECEIPTS(R.id.nav_receipts, ReceiptsActivity::class.java),
    }
}
