/*
 * Robolectric tests that drive the mobile cash and receipts activities against BankBackEnd and
 * SensibillSDK, whose shared state setUp resets before each test. Back-end answers are posted to
 * the main looper, so every launch and press idles it before asserting. Helpers index into views
 * built by BaseFragment and read dialogs and started activities from shadows.
 */
package com.banking.bankinglibrary.activities

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.banking.bankinglibrary.R
import com.banking.bankinglibrary.model.datacontainer.common.Account
import com.banking.bankinglibrary.model.datacontainer.mobilecash.MobileCashAccount
import com.banking.bankinglibrary.model.datacontainer.mobilecash.MobileCashAccountStatus
import com.getsensibill.core.CoreState
import com.getsensibill.core.SensibillSDK

import banking.mobile.lib.backend.BankBackEnd
import banking.mobile.lib.session.SessionManager
import banking.mobile.lib.util.PreferencesHelper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ActivitiesTest {

    @Before
    fun setUp() {
        // Global objects keep their state across tests; session accounts 1 and 2 exist, but the
        // back end knows neither until a test adds them.
        BankBackEnd.mobileCashRecord = null
        BankBackEnd.checkingAccounts.clear()
        BankBackEnd.sessionValid = true
        BankBackEnd.refusal = null
        SensibillSDK.state = CoreState.STOPPED
        SessionManager.setLoggedIn(false)
        SessionManager.accounts = listOf("1", "2").map { Account(it, Account.AccountTypeEnum.CHECKING) }
    }

    /**
     * setup takes the activity through create, start, post-create and resume; idling then delivers
     * answers already posted.
     */
    private fun <A : Activity> launch(type: Class<A>) = Robolectric.buildActivity(type).setup().get().also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun mobileCash() = launch(MobileCashActivity::class.java)

    private fun receipts() = launch(ReceiptsActivity::class.java)

    private fun View.press() = performClick().also { idle() }

    private fun MobileCashActivity.view(index: Int) =
        (supportFragmentManager.findFragmentById(R.id.mobileCashFragmentContainer)!!.view as ViewGroup).getChildAt(index)

    private fun ReceiptsActivity.retry() = (supportFragmentManager.findFragmentById(R.id.receipts_handler_fragment)!!.view as ViewGroup).getChildAt(2)

    private fun ReceiptsActivity.sdkShown() = SensibillSDK.state == CoreState.STARTED &&
        supportFragmentManager.findFragmentById(R.id.receipts_sensibill_fragment_frame)!!.isVisible

    private fun Activity.showsMessage(id: Int) = getString(id) == shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    private fun Activity.started() = shadowOf(this).nextStartedActivity.component!!.className

    private val login = LoginActivity::class.java.name

    @Test
    fun welcomeLeadsToTheOnlyEligibleAccountWhichThenShowsWithDetails() {
        // Only account 2 is eligible; after the first button and a recreate, exactly one mobile
        // cash account must exist, so the recreated screen must not create a second one.
        BankBackEnd.checkingAccounts.putAll(mapOf("1" to false, "2" to true))
        mobileCash().apply { view(1).press(); recreate(); idle() }
        assertEquals(1, BankBackEnd.mobileCashRecord!!.size)
        // With a disabled MC2 listed first, the expected details are still those of MC1, the
        // enabled account on 2.
        BankBackEnd.mobileCashRecord!!.add(0, MobileCashAccount("MC2", "1", MobileCashAccountStatus.DISABLED))
        val activity = mobileCash().apply { view(1).press() }
        assertEquals(activity.getString(R.string.mobile_cash_details, "MC1", "2", "ENABLED"), (activity.view(0) as TextView).text)
    }

    @Test
    fun eligibleAccountsArePickedOrTheirLackExplained() {
        // An empty record gives NO_MOBILE_CASH_ACCOUNT rather than NO_MOBILE_CASH_RECORD; both
        // checking accounts start eligible.
        BankBackEnd.mobileCashRecord = mutableListOf()
        BankBackEnd.checkingAccounts.putAll(mapOf("1" to true, "2" to true))
        val activity = mobileCash()
        // Removing account 1 at the back end, and then refusing every request, must each make that
        // account's button show the unable-to-create message.
        for (fault in listOf({ BankBackEnd.checkingAccounts.remove("1") }, { BankBackEnd.refusal = "down" })) {
            fault()
            activity.view(1).press()
            assertTrue(activity.showsMessage(R.string.mobile_cash_welcome_error_unable_to_create_new_mobile_cash_account))
        }
        BankBackEnd.refusal = null
        activity.view(2).press()
        assertEquals("2", BankBackEnd.mobileCashRecord!!.single().accountNumber)
        BankBackEnd.mobileCashRecord!!.clear()
        BankBackEnd.checkingAccounts.clear()
        // No back-end checking accounts gives NO_ACCOUNT_RECORD; with no session accounts a
        // different message is expected.
        assertTrue(mobileCash().showsMessage(R.string.mobile_cash_welcome_error_no_eligible_checking_account))
        SessionManager.accounts = listOf()
        assertTrue(mobileCash().showsMessage(R.string.mobile_cash_welcome_error_no_checking_account))
    }

    @Test
    fun errorsShowOnScreenCloseItOrEndTheSession() {
        val activity = mobileCash()
        // A refused request leaves this screen open with an error dialog, while a newly launched
        // screen that is refused is expected to finish.
        BankBackEnd.refusal = "down"
        activity.view(1).press()
        assertTrue(activity.showsMessage(R.string.mobile_cash_welcome_error_loading_eligible_accounts))
        assertTrue(!activity.isFinishing && mobileCash().isFinishing)
        BankBackEnd.refusal = null
        // Requests are answered but the session is invalid, so launching is expected to start
        // login.
        BankBackEnd.sessionValid = false
        assertEquals(login, mobileCash().started())
    }

    @Test
    fun navigationSwitchesFeaturesAndTheSessionExpires() {
        val activity = mobileCash()
        activity.findViewById<View>(R.id.nav_receipts).press()
        assertTrue(shadowOf(activity).peekNextStartedActivity().getBooleanExtra("IS_BOTTOM_NAVIGATION_MENU_ITEM", false))
        assertEquals(ReceiptsActivity::class.java.name, activity.started())
        SessionManager.setLoggedIn(true)
        // An hour of looper time runs past the ten-minute timer, whose onFinish logs out and
        // starts login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
        assertTrue(activity.started() == login && !SessionManager.isLoggedIn)
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedStepsAreRetriedUntilTheSdkRunsThenItShowsAtOnce() {
        BankBackEnd.refusal = "down"
        val activity = receipts()
        assertTrue(activity.retry().isShown)
        BankBackEnd.refusal = null
        BankBackEnd.sessionValid = false
        // integrationUserId ignores the session, so the id arrives and the SDK initializes, but
        // the token request fails and retry shows again.
        activity.retry().press()
        assertTrue(SensibillSDK.state == CoreState.INITIALIZED && activity.retry().isShown)
        BankBackEnd.sessionValid = true
        activity.retry().press()
        val token = PreferencesHelper.getString("RECEIPT_ACCESS_TOKEN", null)
        // A valid session lets the token arrive and be stored under RECEIPT_ACCESS_TOKEN, and lets
        // the SDK screen show.
        assertTrue(activity.sdkShown() && token != null)
        activity.retry().press()
        // accessToken never returns the previous token, so another retry must store a different
        // one.
        assertTrue(token != PreferencesHelper.getString("RECEIPT_ACCESS_TOKEN", null))
        assertTrue(receipts().sdkShown())
    }

    @Test
    fun menuOpensExportsAndLogsOut() {
        val activity = receipts()
        SessionManager.setLoggedIn(true)
        // The exports item is expected to open the SDK's export list, and logout to start login
        // and log the session out.
        shadowOf(activity).clickMenuItem(R.id.receipts_recent_exports_item)
        assertTrue(activity.started().endsWith("SBExportListActivity"))
        shadowOf(activity).clickMenuItem(R.id.app_header_logout)
        assertTrue(activity.started() == login && !SessionManager.isLoggedIn)
    }
}
