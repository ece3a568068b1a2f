/* Stand-in for the bank's back end: it answers from the records that a run or test sets. */
package banking.mobile.lib.backend

import android.os.Handler
import android.os.Looper

import com.banking.bankinglibrary.model.datacontainer.common.Account
import com.banking.bankinglibrary.model.datacontainer.mobilecash.MobileCashAccount
import com.banking.bankinglibrary.model.datacontainer.mobilecash.MobileCashBadAuthException
import com.banking.bankinglibrary.model.datacontainer.mobilecash.MobileCashEligibleAccount
import com.banking.bankinglibrary.model.datacontainer.mobilecash.MobileCashRecordNotFoundException
import com.banking.bankinglibrary.model.datacontainer.mobilecash.MobileCashRecordNotFoundException.Code

import java.io.IOException
import java.util.UUID

object BankBackEnd {
    /** Null: the customer has no mobile cash record. */
    var mobileCashRecord: MutableList<MobileCashAccount>? = null

    /** Whether each checking account known here may have mobile cash. */
    val checkingAccounts = mutableMapOf<String, Boolean>()
    var sessionValid = true

    var refusal: String? = null
    var integrationUserId: String? = null

    fun <T> send(request: BankBackEnd.() -> T, onAnswer: (Result<T>) -> Unit) {
        Handler(Looper.getMainLooper()).post { onAnswer(runCatching { refusal?.let { throw IOException(it) } ?: request() }) }
    }

    fun mobileCashAccounts() = inSession {
        val record = mobileCashRecord ?: throw MobileCashRecordNotFoundException(Code.NO_MOBILE_CASH_RECORD)
        record.toList().ifEmpty { throw MobileCashRecordNotFoundException(Code.NO_MOBILE_CASH_ACCOUNT) }
    }

    fun eligibleAccounts(accounts: List<Account>) = inSession {
        val known = accounts.map { it.accountNumber }.filter { it in checkingAccounts }
        if (known.isEmpty()) throw MobileCashRecordNotFoundException(Code.NO_ACCOUNT_RECORD)
        known.filter { checkingAccounts.getValue(it) }.map { MobileCashEligibleAccount(it) }
    }

    fun createMobileCashAccount(account: MobileCashEligibleAccount) = inSession {
        if (account.accountNumber !in checkingAccounts) throw MobileCashRecordNotFoundException(Code.NO_ACCOUNT_RECORD)
        val record = mobileCashRecord ?: mutableListOf<MobileCashAccount>().also { mobileCashRecord = it }
        MobileCashAccount("MC${record.size + 1}", account.accountNumber).also { record += it }
    }

    fun integrationUserId() = integrationUserId ?: UUID.randomUUID().toString().also { integrationUserId = it }

    fun accessToken(previous: String?) = inSession { generateSequence { UUID.randomUUID().toString() }.first { it != previous } }

    private fun <T> inSession(answer: () -> T) = if (sessionValid) answer() else throw MobileCashBadAuthException()
}
