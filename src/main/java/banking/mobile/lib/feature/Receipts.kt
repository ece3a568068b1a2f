/*
 * Adapters that link the receipts activity to the receipts SDK's callbacks. A token request stores
 * the SDK's listener on the activity and then has the handler fragment fetch a token silently. The
 * answer can therefore reach the SDK only through that stored listener. A start success shows the
 * SDK screen and a start failure shows the handler's error view; SDK events go to analytics and
 * transaction data to the debug log.
 */
package banking.mobile.lib.feature

import com.banking.bankinglibrary.activities.ReceiptsActivity
import com.banking.bankinglibrary.model.request.beans.IntegrationUserTokenInfoObj
import com.getsensibill.core.AuthTokenProvider
import com.getsensibill.core.StartCallback
import com.getsensibill.core.TokenListener
import com.getsensibill.core.TrackEventListener

import banking.mobile.lib.analytics.AnalyticsTracker
import banking.mobile.lib.util.PreferencesHelper
import banking.mobile.lib.util.Utils

typealias AccessTokenListener = TokenListener

class ReceiptsAuthTokenProvider(private val activity: ReceiptsActivity) : AuthTokenProvider {

    override fun provideAuthToken(accessId: String, listener: TokenListener) {
        // Set before the request is sent, because the token comes back through the activity and
        // not through this call.
        activity.accessTokenListener = listener
        val token = PreferencesHelper.getString("RECEIPT_ACCESS_TOKEN", null)
        ReceiptsActivity.requireHandlerFragment(activity).sendRequest(IntegrationUserTokenInfoObj(token), true)
    }
}

class SensibillStartCallback(private val activity: ReceiptsActivity) : StartCallback {

    override fun onStarted() = activity.showSensibillFragment()

    override fun onFailed() = ReceiptsActivity.requireHandlerFragment(activity).showError()
}

class ReceiptsTrackEventListener : TrackEventListener {
    override fun onTrackEvent(name: String) = AnalyticsTracker.trackEvent(name)
}

class ReceiptsTransactionObserver(private val activity: ReceiptsActivity) : (String) -> Unit {
    override fun invoke(transactionData: String) = Utils.logDebug(activity.javaClass.simpleName, transactionData)
}
