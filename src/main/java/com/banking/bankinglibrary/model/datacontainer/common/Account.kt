/*
 * Account with a number and one of two types.
 */
package com.banking.bankinglibrary.model.datacontainer.common

class Account(val accountNumber: String, val accountType: AccountTypeEnum) {

    enum class AccountTypeEnum { CHECKING, SAVINGS }
}
