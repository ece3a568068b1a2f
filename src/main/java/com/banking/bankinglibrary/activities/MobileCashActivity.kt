/*
 * Chooses which mobile cash screen to show in a single fragment container, driven by three
 * response streams from the view model. On a fresh start it asks the view model for the user's
 * mobile cash accounts, and requestCallback then shows an enabled account, the welcome screen, or
 * starts the eligible checking account flow. That flow reads checking accounts from the
 * repository, passes them to the view model, and eligibleAccountsCallback turns the result into a
 * picker, a direct selection or an error. createAccountCallback shows the account returned after
 * creation. All three callbacks share one progress dialog through setProgressVisible and send
 * failures to handleError.
 */
package com.banking.bankinglibrary.activities

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebStorage
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.banking.bankinglibrary.R
import com.banking.bankinglibrary.model.datacontainer.common.Account
import com.banking.bankinglibrary.model.datacontainer.mobilecash.MobileCashAccount
import com.banking.bankinglibrary.model.datacontainer.mobilecash.MobileCashAccountStatus
import com.banking.bankinglibrary.model.datacontainer.mobilecash.MobileCashBadAuthException
import com.banking.bankinglibrary.model.datacontainer.mobilecash.MobileCashEligibleAccount
import com.banking.bankinglibrary.model.datacontainer.mobilecash.MobileCashRecordNotFoundException
import com.google.android.material.bottomnavigation.BottomNavigationView

import banking.mobile.lib.analytics.AnalyticsEvent
import banking.mobile.lib.analytics.AnalyticsTracker
import banking.mobile.lib.databinding.BottomNavIncludeBinding
import banking.mobile.lib.databinding.MobileCashActivityBinding
import banking.mobile.lib.feature.mobilecash.EligibleAccountsFragment
import banking.mobile.lib.feature.mobilecash.MobileCashAccountFragment
import banking.mobile.lib.feature.mobilecash.MobileCashDetailsFragment
import banking.mobile.lib.feature.mobilecash.MobileCashWelcomeFragment
import banking.mobile.lib.fragment.BaseFragment
import banking.mobile.lib.navigation.Features
import banking.mobile.lib.navigation.MenuItems
import banking.mobile.lib.response.EventResponseObserver
import banking.mobile.lib.response.ResponseCallback
import banking.mobile.lib.response.ResponseObserver
import banking.mobile.lib.session.SessionManager
import banking.mobile.lib.util.DialogBuilder
import banking.mobile.lib.util.PreferencesHelper
import banking.mobile.lib.util.Utils
import banking.mobile.lib.viewmodel.MobileCashViewModel

class MobileCashActivity : NestedFragmentActivity() {

    /**
     * The analytics section and event are recorded on every call, even for an empty list. More
     * than one account opens the picker, for example 3 gives the picker. Exactly one is handed
     * straight to the view model without a picker. Zero shows the no-eligible-account error.
     */
    private fun showEligibleAccounts(eligibleAccounts: List<MobileCashEligibleAccount>) {

        AnalyticsTracker.setSection(7)
        AnalyticsTracker.trackEvent(AnalyticsEvent.MOBILE_CASH_OPENED)

        if (eligibleAccounts.size > 1) {
            // The container has to be made visible again because setProgressVisible(true) set it
            // to GONE.
            binding.mobileCashFragmentContainer.visibility = View.VISIBLE
            showFragment(EligibleAccountsFragment.newInstance(eligibleAccounts), R.id.mobileCashFragmentContainer, false)
        } else if (eligibleAccounts.size == 1) {
            viewModel.selectEligibleAccount(eligibleAccounts.first())
        } else {
            showErrorMessage(
                R.string.mobile_cash_welcome_error_no_eligible_checking_account)
        }
    }

    /**
     * Showing the dialog also hides the container. Hiding the dialog leaves the container GONE, so
     * each path that shows a fragment sets it back to VISIBLE itself.
     */
    private fun setProgressVisible(visible: Boolean) {
        if (visible) {
            binding.mobileCashFragmentContainer.visibility = View.GONE
            progress.show()
        } else {
            progress.dismiss()
        }
    }

    /**
     * All three fields are assigned in onCreate before the observers are registered, so the
     * callbacks can rely on them being set.
     */
    private lateinit var viewModel: MobileCashViewModel
    private lateinit var progress: Dialog
    private lateinit var binding: MobileCashActivityBinding

    override fun getFragmentContainerId(): Int = R.id.mobileCashFragmentContainer

    override fun getFeatureType(): Features.Type = Features.Type.MOBILE_CASH

    override fun getMenuType(): MenuItems.Type = MenuItems.Type.MOBILE_CASH

    override fun isNavigationEnabled(): Boolean = true

    /**
     * All four fragment classes map to the same container, so each screen replaces the previous
     * one.
     */
    override fun getFragmentIdsByClass(): Map<Class<out BaseFragment>, Int> = mapOf(
        MobileCashWelcomeFragment::class.java to R.id.mobileCashFragmentContainer,
        MobileCashAccountFragment::class.java to R.id.mobileCashFragmentContainer,
        MobileCashDetailsFragment::class.java to R.id.mobileCashFragmentContainer,
        EligibleAccountsFragment::class.java to R.id.mobileCashFragmentContainer)

    fun showMobileCashAccount(mobileCashAccount: MobileCashAccount) {
        binding.mobileCashFragmentContainer.visibility = View.VISIBLE
        showFragment(MobileCashAccountFragment.newInstance(mobileCashAccount), R.id.mobileCashFragmentContainer, false)
    }

    /**
     * A bad-auth failure ends the whole session. It clears web cookies and web storage, marks the
     * user and session as logged out, cancels the session timer, opens the login screen with
     * CLEAR_TOP and a restart flag, and shows a network error toast. Any other failure shows the
     * message inside the screen when a fragment is already present. When no fragment exists yet,
     * for example on a failed first load, there is nothing to keep open, so the activity shows a
     * toast and finishes.
     */
    fun handleError(throwable: Throwable, fallbackMessage: Int) {
        when (throwable) {
            is MobileCashBadAuthException -> {
                progress.hide()
                Utils.setUserAuthenticated(false)
                // CookieSyncManager.getInstance() throws unless createInstance has been called
                // first, so the order of these two calls matters.
                CookieSyncManager.createInstance(this)
                CookieManager.getInstance().removeAllCookie()
                CookieSyncManager.getInstance().sync()
                WebStorage.getInstance().deleteAllData()
                SessionManager.getInstance().setLoggedIn(false)
                sessionTimer.cancel()
                val intent = Intent(applicationContext, LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("keyRestartGroup", true)
                startActivity(intent)
                PreferencesHelper.putInt("screenId", R.drawable.icon_log)
                AnalyticsTracker.endSession(this)
                SessionManager.getInstance().isSessionActive = false
                Toast.makeText(this, R.string.Network_Error, Toast.LENGTH_LONG).show()
            }
            else -> {
                if (supportFragmentManager.fragments.isNotEmpty()) {
                    showErrorMessage(fallbackMessage)
                } else {
                    Toast.makeText(this, fallbackMessage, Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        }
    }

    /**
     * With no checking accounts at all, the error is shown and the view model is never asked.
     * Otherwise the view model's answer arrives through eligibleAccountsCallback.
     */
    fun requestEligibleAccounts() {
        val accounts = viewModel.accountsRepository.getAccountsByType(Account.AccountTypeEnum.CHECKING)
        if (accounts.isEmpty()) {
            showErrorMessage(R.string.mobile_cash_welcome_error_no_checking_account)
            return
        }
        viewModel.loadEligibleCheckingAccounts(accounts)
    }

    /**
     * Handles the result of loadMobileCashAccounts. NO_MOBILE_CASH_RECORD leads to the welcome
     * screen and NO_MOBILE_CASH_ACCOUNT starts the eligible account flow. Any other code, or any
     * other exception type, ends in the generic error through handleError.
     */
    private val requestCallback = object : ResponseCallback<List<MobileCashAccount>> {
        override fun onFailure(throwable: Throwable) {
            when (throwable) {
                is MobileCashRecordNotFoundException -> when (throwable.error.code) {
                    MobileCashRecordNotFoundException.Code.NO_MOBILE_CASH_RECORD -> {
                        binding.mobileCashFragmentContainer.visibility = View.VISIBLE
                        showFragment(MobileCashWelcomeFragment(), R.id.mobileCashFragmentContainer, false)
                    }
                    MobileCashRecordNotFoundException.Code.NO_MOBILE_CASH_ACCOUNT -> {
                        requestEligibleAccounts()
                    }
                    else -> handleError(throwable, fallbackMessage = R.string.mobile_cash_request_code_generic_error)
                }
                else -> handleError(throwable, R.string.mobile_cash_request_code_generic_error)
            }
        }

        override fun onError(throwable: Throwable) = handleError(throwable, R.string.mobile_cash_request_code_generic_error)

        override fun onProgressChanged(isVisible: Boolean) = setProgressVisible(isVisible)

        // The first ENABLED account wins. For [DISABLED, ENABLED, ENABLED] the second entry is
        // shown. An empty list, or one with no enabled account, falls through to the eligible
        // account flow.
        override fun onSuccess(data: List<MobileCashAccount>) {
            data.firstOrNull {
                it.status == MobileCashAccountStatus.ENABLED
            }?.let { account ->
                showMobileCashAccount(account)
            } ?: requestEligibleAccounts()
        }
    }

    /**
     * Failure and error are treated alike. Success expects a non-empty list, since first() throws
     * NoSuchElementException on an empty one.
     */
    private val createAccountCallback = object : ResponseCallback<List<MobileCashAccount>> {
        override fun onFailure(throwable: Throwable) = onError(throwable)
        override fun onError(throwable: Throwable) = handleError(throwable, R.string.mobile_cash_welcome_error_unable_to_create_new_mobile_cash_account)
        override fun onProgressChanged(isVisible: Boolean) = setProgressVisible(isVisible)
        override fun onSuccess(data: List<MobileCashAccount>) = showMobileCashAccount(data.first())
    }

    private val eligibleAccountsCallback = object : ResponseCallback<List<MobileCashEligibleAccount>> {
        // A failure is turned into an empty list, so the user sees the no-eligible-account error
        // rather than handleError's message.
        override fun onFailure(throwable: Throwable) = showEligibleAccounts(listOf())
        override fun onError(throwable: Throwable) = handleError(throwable, R.string.mobile_cash_welcome_error_loading_eligible_accounts)
        override fun onProgressChanged(isVisible: Boolean) = setProgressVisible(isVisible)
        override fun onSuccess(data: List<MobileCashEligibleAccount>) = showEligibleAccounts(data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is built by hand from the inflated layout. A missing required view fails at
        // once with a NullPointerException that names the resource.
        val layout = layoutInflater.inflate(R.layout.mobile_cash_activity, null, false) as ConstraintLayout

        val bottomNavigationView = layout.findViewById<BottomNavigationView>(R.id.bottom_nav_include)
            ?: throw NullPointerException("Missing required view with ID: " + layout.resources.getResourceName(R.id.bottom_nav_include))
        val bottomNavBinding = BottomNavIncludeBinding(bottomNavigationView)
        val fragmentContainer = layout.findViewById<FrameLayout>(R.id.mobileCashFragmentContainer)
            ?: throw NullPointerException("Missing required view with ID: " + layout.resources.getResourceName(R.id.mobileCashFragmentContainer))

        binding = MobileCashActivityBinding(layout, bottomNavBinding, fragmentContainer)
        setContentView(layout)

        // The dialog must exist before the observers are registered, because onProgressChanged
        // calls setProgressVisible, which uses it.
        progress = DialogBuilder.getInstance().createDialog(AlertDialog.Builder(this), Utils.getStringForId(R.string.Please_wait), this)

        actionBarWrapper.setMode(ActionBar.NAVIGATION_MODE_STANDARD)
        // The Up arrow is shown only when the screen was not opened as a bottom navigation item.
        hideBottomNavigationMenu = intent.getBooleanExtra("IS_BOTTOM_NAVIGATION_MENU_ITEM", false)
        actionBarWrapper.displayHomeAsUp = !hideBottomNavigationMenu
        actionBarWrapper.refresh()
        viewModel = ViewModelProvider(this).get(MobileCashViewModel::class.java)
        // Each stream is observed with this activity as lifecycle owner and feeds exactly one
        // callback object.
        viewModel.mobileCashAccountsResponse.observe(this, EventResponseObserver(requestCallback, false))
        viewModel.newMobileCashAccountResponse.observe(this, ResponseObserver(createAccountCallback))
        viewModel.eligibleCheckingAccountsResponse.observe(this, EventResponseObserver(eligibleAccountsCallback, false))

        // After recreation, ViewModelProvider returns the retained view model and the fragments
        // are restored, so the accounts are loaded only on a fresh start.
        if (savedInstanceState == null) {
            viewModel.loadMobileCashAccounts()
        }
    }
}
