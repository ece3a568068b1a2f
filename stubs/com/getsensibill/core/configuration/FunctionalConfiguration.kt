/* Stand-in for the receipts SDK's configuration. */
package com.getsensibill.core.configuration

class FunctionalConfiguration {
    var searchInReceiptList = false

    fun setShowSearchInReceiptList(show: Boolean) {
        searchInReceiptList = show
    }
}
