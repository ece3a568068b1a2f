/*
 * Keeps one live data stream per kind of mobile cash request. Each load posts a progress response
 * first. It then replaces it with a data, failure or error response once the back end's answer
 * arrives. As a ViewModel it outlives activity recreation, so each stream keeps its last response.
 */
package banking.mobile.lib.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.banking.bankinglibrary.model.datacontainer.common.Account
import com.banking.bankinglibrary.model.datacontainer.mobilecash.MobileCashAccount
import com.banking.bankinglibrary.model.datacontainer.mobilecash.MobileCashEligibleAccount
import com.banking.bankinglibrary.model.datacontainer.mobilecash.MobileCashRecordNotFoundException

import banking.mobile.lib.backend.BankBackEnd
import banking.mobile.lib.response.Response
import banking.mobile.lib.session.SessionManager

class MobileCashViewModel : ViewModel() {

    class AccountsRepository {
        /**
         * Filters the session's account list, so the result is only as current as
         * SessionManager.accounts.
         */
        fun getAccountsByType(type: Account.AccountTypeEnum) = SessionManager.getInstance().accounts.filter { it.accountType == type }
    }

    val accountsRepository = AccountsRepository()
    val mobileCashAccountsResponse = MutableLiveData<Response<List<MobileCashAccount>>>()
    val eligibleCheckingAccountsResponse = MutableLiveData<Response<List<MobileCashEligibleAccount>>>()
    val newMobileCashAccountResponse = MutableLiveData<Response<List<MobileCashAccount>>>()

    fun loadMobileCashAccounts() = mobileCashAccountsResponse.load { mobileCashAccounts() }

    fun loadEligibleCheckingAccounts(accounts: List<Account>) = eligibleCheckingAccountsResponse.load { eligibleAccounts(accounts) }

    fun selectEligibleAccount(account: MobileCashEligibleAccount) =
        newMobileCashAccountResponse.load { listOf(createMobileCashAccount(account)) }

    private fun <T> MutableLiveData<Response<T>>.load(request: BankBackEnd.() -> T) {
        value = Response(progress = true)
        BankBackEnd.send(request) { result ->
            value = result.fold({ Response(data = it) }) {
                // A missing-record exception becomes a failure, an answer the screen handles; any
                // other exception, a refused request included, becomes an error.
                if (it is MobileCashRecordNotFoundException) Response(failure = it) else Response(error = it)
            }
        }
    }
}
