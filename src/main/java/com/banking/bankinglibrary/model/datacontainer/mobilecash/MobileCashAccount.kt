/*
 * Mobile cash records and errors; the accounts are Serializable so fragments can carry them as
 * arguments.
 */
package com.banking.bankinglibrary.model.datacontainer.mobilecash

import java.io.Serializable

enum class MobileCashAccountStatus { ENABLED, DISABLED }

data class MobileCashAccount(val id: String, val accountNumber: String, val status: MobileCashAccountStatus = MobileCashAccountStatus.ENABLED) : Serializable

data class MobileCashEligibleAccount(val accountNumber: String) : Serializable

class MobileCashBadAuthException : Exception()

/**
 * The message is the code's name; the secondary constructor wraps a bare code in an Error.
 */
class MobileCashRecordNotFoundException(val error: Error) : Exception(error.code.name) {
    constructor(code: Code) : this(Error(code))

    class Error(val code: Code)

    enum class Code { NO_MOBILE_CASH_RECORD, NO_MOBILE_CASH_ACCOUNT, NO_ACCOUNT_RECORD }
}
