/*
 * Screens of the mobile cash flow; each one gives BaseFragment only its text and button actions. A
 * screen's single Serializable value travels in its arguments bundle under one key: with writes it
 * and argument reads it. Welcome and account buttons call into the host activity, while an
 * eligible account's button passes the choice to the activity-scoped view model.
 */
package banking.mobile.lib.feature.mobilecash

import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import com.banking.bankinglibrary.R
import com.banking.bankinglibrary.activities.MobileCashActivity
import com.banking.bankinglibrary.model.datacontainer.mobilecash.MobileCashAccount
import com.banking.bankinglibrary.model.datacontainer.mobilecash.MobileCashEligibleAccount

import banking.mobile.lib.fragment.BaseFragment
import banking.mobile.lib.viewmodel.MobileCashViewModel

import java.io.Serializable

/**
 * Returns the fragment itself so it chains onto a constructor; a second call replaces the earlier
 * argument.
 */
private fun <F : BaseFragment> F.with(argument: Serializable) = apply {
    arguments = Bundle().apply { putSerializable("argument", argument) }
}

/**
 * The cast is unchecked, so a wrong type fails only where the value is used; a fragment built
 * without with throws here.
 */
private fun <T> BaseFragment.argument() = requireArguments().getSerializable("argument") as T

class MobileCashWelcomeFragment : BaseFragment() {

    override fun text() = getString(R.string.mobile_cash_welcome)

    override fun actions() = listOf(getString(R.string.mobile_cash_get_started) to {
        (activity as MobileCashActivity).requestEligibleAccounts()
    })
}

class EligibleAccountsFragment : BaseFragment() {

    override fun actions() = argument<List<MobileCashEligibleAccount>>().map {
        it.accountNumber to { ViewModelProvider(requireActivity()).get(MobileCashViewModel::class.java).selectEligibleAccount(it) }
    }

    companion object {
        /**
         * Copied into an ArrayList because the List interface is not Serializable.
         */
        fun newInstance(accounts: List<MobileCashEligibleAccount>) = EligibleAccountsFragment().with(ArrayList(accounts))
    }
}

class MobileCashAccountFragment : BaseFragment() {

    override fun text() = getString(R.string.mobile_cash_account, argument<MobileCashAccount>().id)

    override fun actions() = listOf(getString(R.string.mobile_cash_details_button) to {
        val activity = activity as MobileCashActivity
        // getValue throws if the activity's map has no entry for the details class.
        val containerId = activity.getFragmentIdsByClass().getValue(MobileCashDetailsFragment::class.java)
        activity.showFragment(MobileCashDetailsFragment().with(argument<MobileCashAccount>()), containerId, true)
    })

    companion object {
        fun newInstance(account: MobileCashAccount) = MobileCashAccountFragment().with(account)
    }
}

class MobileCashDetailsFragment : BaseFragment() {

    override fun text() = argument<MobileCashAccount>().let { getString(R.string.mobile_cash_details, it.id, it.accountNumber, it.status) }
}
