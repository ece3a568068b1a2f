/* Stand-in for the receipts SDK's configuration. */
package com.getsensibill.core.configuration

class FunctionalConfiguration {
    val functionalConfiguration get() = this
    var searchInReceiptList = false

    fun setShowSearchInReceiptList(show: Boolean) {
        searchInReceiptList = show
    }
}
