package banking.mobile.lib.analytics

import android.content.Context

import banking.mobile.lib.util.Utils

object AnalyticsEvent {
    const val MOBILE_CASH_OPENED = "mobile_cash_opened"
}

/** No analytics service is reachable: what it would get is logged. */
object AnalyticsTracker {

    fun setSection(section: Int) = Utils.logDebug("Analytics", "section $section")

    fun trackEvent(event: String) = Utils.logDebug("Analytics", event)

    fun endSession(context: Context) = Utils.logDebug("Analytics", "session ended: $context")
}
