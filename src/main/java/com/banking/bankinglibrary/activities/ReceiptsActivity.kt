/*
 * Hosts the Sensibill receipts SDK inside the banking app, with a handler fragment that does the
 * setup requests. onCreate configures the SDK builder with the environment from a string resource,
 * list search, a track event listener and an auth token provider. If the SDK is STOPPED, it
 * initializes the SDK and registers a transaction observer. Otherwise it shows the SDK's main tabs
 * immediately. The handler fragment calls back through the Listener methods to start the SDK,
 * switch between its two frames and pass the access token along. The token is saved in
 * preferences, and retryRequest reads it back later.
 */
package com.banking.bankinglibrary.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.banking.bankinglibrary.R
import com.banking.bankinglibrary.activities.fragment.ReceiptsHandlerFragment
import com.banking.bankinglibrary.controller.IFSActivityController
import com.banking.bankinglibrary.model.datacontainer.receipts.IntegrationUserDataContainer
import com.banking.bankinglibrary.model.request.beans.IntegrationUserInfoObj
import com.banking.bankinglibrary.model.request.beans.IntegrationUserTokenInfoObj
import com.getsensibill.core.CoreState
import com.getsensibill.core.InitializationBuilder
import com.getsensibill.core.SensibillSDK
import com.getsensibill.core.TransactionDataObserver
import com.getsensibill.core.configuration.FunctionalConfiguration
import com.getsensibill.rest.network.DefaultEnvironment
import com.getsensibill.ui.SBMainTabsFragment
import com.getsensibill.ui.receipt.controllers.exports.SBExportListActivity

import banking.mobile.lib.feature.AccessTokenListener
import banking.mobile.lib.feature.ReceiptsAuthTokenProvider
import banking.mobile.lib.feature.ReceiptsTrackEventListener
import banking.mobile.lib.feature.ReceiptsTransactionObserver
import banking.mobile.lib.feature.SensibillStartCallback
import banking.mobile.lib.navigation.Features
import banking.mobile.lib.navigation.MenuItems
import banking.mobile.lib.session.SessionManager
import banking.mobile.lib.util.PreferencesHelper
import banking.mobile.lib.util.Utils

class ReceiptsActivity : IFSActivityController(), ReceiptsHandlerFragment.Listener {

    /**
     * Assigned in onCreate from the layout's fragment. requireHandlerFragment reads it, so it must
     * not be used before onCreate runs.
     */
    private lateinit var receiptsHandlerFragment: ReceiptsHandlerFragment

    /* Listeners */
    var accessTokenListener: AccessTokenListener? = null
    /**
     * Created in onCreate and cleared in onDestroy, together with accessTokenListener.
     */
    private var trackEventListener: ReceiptsTrackEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentWithFragments(
            R.layout.activity_receipts,
            intArrayOf(R.id.receipts_handler_fragment),
            false)
        receiptsHandlerFragment = supportFragmentManager.findFragmentById(R.id.receipts_handler_fragment) as ReceiptsHandlerFragment

        initNavigation()

        hideBottomNavigationMenu = intent.getBooleanExtra("IS_BOTTOM_NAVIGATION_MENU_ITEM", false)
        actionBarWrapper.displayHomeAsUp = !hideBottomNavigationMenu
        actionBarWrapper.refresh()

        /* Track event listener. */
        trackEventListener = ReceiptsTrackEventListener()

        /* Functional configuration */
        val functionalConfig = FunctionalConfiguration().apply {
            setShowSearchInReceiptList(true)
        }

        // DefaultEnvironment.valueOf throws IllegalArgumentException unless the resource string
        // exactly matches a constant name.
        val builder = InitializationBuilder(
            applicationContext,
            DefaultEnvironment.valueOf(Utils.getStringForId(R.string.sensibill_environment)),
        )
        builder.configuration(functionalConfig)
            .onTrackEventListener(trackEventListener)
            .authTokenProvider(ReceiptsAuthTokenProvider(this))

        // Only a STOPPED SDK is initialized and given the transaction observer. In any other
        // state, setup is skipped and the receipts UI is shown directly.
        if (SensibillSDK.state == CoreState.STOPPED) {
            Utils.logDebug(logTag, "SDK Initialized")
            SensibillSDK.initialize(builder.build())
            SensibillSDK.addTransactionDataObserver(
                TransactionDataObserver.fromLambda(ReceiptsTransactionObserver(this))
            )
        } else {
            showSensibillFragment()
        }
    }

    /**
     * Swaps the handler frame for the SDK frame. Each call puts a new SBMainTabsFragment into that
     * frame, replacing whatever was there.
     */
    fun showSensibillFragment() {
        /* Show proper view. */
        receiptsHandlerFragment.hideProgress()
        findViewById<View>(R.id.receipts_handler_frame).visibility = View.GONE
        findViewById<View>(R.id.receipts_sensibill_fragment_frame).visibility = View.VISIBLE
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.receipts_sensibill_fragment_frame, SBMainTabsFragment())
        transaction.commit()
    }

    override fun startSensibillSdk(accessId: String) {
        Utils.logDebug(logTag, "Starting SDK...")
        SensibillSDK.start(accessId, SensibillStartCallback(this))
    }

    override fun onFragmentReady() {
        //nothing here
    }

    override fun setHandlerFrameVisibility(visibility: Int) {
        findViewById<View>(R.id.receipts_handler_frame).visibility = visibility
    }

    override fun setSensibillFrameVisibility(visibility: Int) {
        findViewById<View>(R.id.receipts_sensibill_fragment_frame).visibility = visibility
    }

    /**
     * The two items are added in code rather than from a menu resource. Returning true makes the
     * menu shown.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menu?.add(Menu.NONE, R.id.receipts_recent_exports_item, Menu.NONE, getString(R.string.recent_exports))
        menu?.add(Menu.NONE, R.id.app_header_logout, Menu.NONE, getString(R.string.logout_keyword))
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        accessTokenListener = null
        trackEventListener = null
    }

    /**
     * Handled items still fall through to the superclass, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.receipts_recent_exports_item -> startActivity(SBExportListActivity.newIntent(this))
            R.id.app_header_logout -> logout()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Gives outside code the activity's handler fragment without exposing the private field.
     */
    companion object {
        fun requireHandlerFragment(activity: ReceiptsActivity): ReceiptsHandlerFragment = activity.receiptsHandlerFragment
    }

    override fun getMenuType(): MenuItems.Type = MenuItems.Type.RECEIPTS

    override fun getFeatureType(): Features.Type = Features.Type.RECEIPTS

    private val logTag: String = ReceiptsActivity::class.java.simpleName

    override fun onResume() {
        super.onResume()
        Utils.trackFeature("receipts_feature")
    }

    /**
     * A non-null token is stored under RECEIPT_ACCESS_TOKEN before the listener is told, so a
     * later retryRequest can reuse it. A null token reports an error instead. When no listener is
     * set, nobody is notified in either case.
     */
    override fun onAccessTokenReceived(accessToken: String?) {
        if (accessToken != null) {
            PreferencesHelper.putString("RECEIPT_ACCESS_TOKEN", accessToken)
            accessTokenListener?.onTokenReceived(accessToken)
        } else {
            accessTokenListener?.onTokenError("Failed to receive token.")
        }
    }

    /**
     * Repeats whichever setup step is still missing. With no integration user data in the session,
     * it requests the user info again. With that data present and the SDK INITIALIZED, it starts
     * the SDK with the internal id. Otherwise it requests token info using the stored token, which
     * is null if none was ever saved.
     */
    fun retryRequest(view: View) {
        val container = SessionManager.getInstance().dataContainers[IntegrationUserDataContainer::class.java.name] as? IntegrationUserDataContainer
        if (container == null) requireHandlerFragment(this).sendRequest(IntegrationUserInfoObj(), false)
        else {
            if (SensibillSDK.state == CoreState.INITIALIZED) {
                Utils.logDebug(logTag, "Starting SDK...")
                SensibillSDK.start(container.integrationUserInternalId, SensibillStartCallback(this))
            } else {
                requireHandlerFragment(this).sendRequest(IntegrationUserTokenInfoObj(PreferencesHelper.getString("RECEIPT_ACCESS_TOKEN", null)), false)
            }
        }
    }
}
