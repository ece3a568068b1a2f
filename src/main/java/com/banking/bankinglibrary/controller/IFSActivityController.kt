/*
 * Base for the library's activities. It sets the shared context for Utils, logs out after ten
 * unbroken minutes in the foreground, binds the bottom menu to the feature activities and closes
 * the screen on the home button. Logout cancels the timer, clears authentication and session
 * state, and returns to login.
 */
package com.banking.bankinglibrary.controller

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.banking.bankinglibrary.R
import com.banking.bankinglibrary.activities.LoginActivity
import com.google.android.material.bottomnavigation.BottomNavigationView

import banking.mobile.lib.navigation.Features
import banking.mobile.lib.navigation.MenuItems
import banking.mobile.lib.session.SessionManager
import banking.mobile.lib.util.Utils

/**
 * 600,000 ms is ten minutes, used as both the total time and the tick interval.
 */
private const val SESSION_TIMEOUT_MS = 600_000L

abstract class IFSActivityController : AppCompatActivity() {

    inner class ActionBarWrapper {
        var displayHomeAsUp = false

        fun setMode(navigationMode: Int) = supportActionBar?.setNavigationMode(navigationMode)

        fun refresh() = supportActionBar?.setDisplayHomeAsUpEnabled(displayHomeAsUp)
    }

    val actionBarWrapper = ActionBarWrapper()
    var hideBottomNavigationMenu = false

    val sessionTimer = object : CountDownTimer(SESSION_TIMEOUT_MS, SESSION_TIMEOUT_MS) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() = logout()
    }

    abstract fun getMenuType(): MenuItems.Type

    abstract fun getFeatureType(): Features.Type

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that anything run during creation can already use Utils'
        // strings and preferences.
        Utils.context = applicationContext
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // start restarts the full countdown on each resume and onPause cancels it, so only
        // unbroken foreground time counts.
        sessionTimer.start()
    }

    override fun onPause() {
        super.onPause()
        sessionTimer.cancel()
    }

    fun setContentWithFragments(layoutId: Int, fragmentIds: IntArray, bindNavigation: Boolean) {
        setContentView(layoutId)
        if (bindNavigation) initNavigation()
    }

    fun initNavigation() {
        val navigation = findViewById<BottomNavigationView>(R.id.bottom_nav_include)
        // Set before the listener is attached, so selecting this activity's own item triggers
        // nothing.
        navigation.selectedItemId = getMenuType().itemId
        navigation.setOnNavigationItemSelectedListener { item ->
            val type = MenuItems.Type.values().first { it.itemId == item.itemId }
            if (type != getMenuType()) startActivity(Intent(this, type.activity).putExtra("IS_BOTTOM_NAVIGATION_MENU_ITEM", true))
            // Returning false leaves the tapped item unselected, which keeps this activity's item
            // highlighted; tapping the current item starts nothing.
            false
        }
    }

    fun logout() {
        sessionTimer.cancel()
        Utils.setUserAuthenticated(false)
        SessionManager.getInstance().setLoggedIn(false)
        SessionManager.getInstance().isSessionActive = false
        startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    override fun onOptionsItemSelected(item: MenuItem) =
        if (item.itemId == android.R.id.home) true.also { finish() } else super.onOptionsItemSelected(item)
}
