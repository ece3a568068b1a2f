/*
 * Process-wide helpers that share one application context, set by the activity controller in
 * onCreate; string and preference lookups throw until that context is set.
 */
package banking.mobile.lib.util

import android.app.AlertDialog
import android.content.Context
import android.util.Log

import banking.mobile.lib.analytics.AnalyticsTracker

object Utils {
    lateinit var context: Context
    private var userAuthenticated = false

    fun setUserAuthenticated(authenticated: Boolean) {
        userAuthenticated = authenticated
    }

    fun getStringForId(id: Int): String = context.getString(id)

    fun logDebug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun trackFeature(feature: String) = AnalyticsTracker.trackEvent(feature)
}

object PreferencesHelper {
    /**
     * A getter, so the preferences are fetched on each call and never before the context exists.
     */
    private val preferences get() = Utils.context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    /**
     * apply saves in the background, but reads in this process see the new value at once.
     */
    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun getString(key: String, defaultValue: String?) = preferences.getString(key, defaultValue)
}

object DialogBuilder {
    fun getInstance() = this

    fun createDialog(builder: AlertDialog.Builder, message: String, context: Context) =
        builder.setMessage(message).setCancelable(false).create()
}
