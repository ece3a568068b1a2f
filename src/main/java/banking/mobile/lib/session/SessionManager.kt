/*
 * Process-wide session state; logging out also clears every cached data container, while logging
 * in keeps them.
 */
package banking.mobile.lib.session

import com.banking.bankinglibrary.model.datacontainer.common.Account

object SessionManager {

    fun getInstance() = this

    var isLoggedIn = false
        private set
    var isSessionActive = false

    val dataContainers = mutableMapOf<String, Any>()

    var accounts = listOf<Account>()

    fun setLoggedIn(loggedIn: Boolean) {
        isLoggedIn = loggedIn
        if (!loggedIn) dataContainers.clear()
    }
}
