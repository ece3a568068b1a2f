/*
 * Base activity for screens that swap BaseFragments in a container and, if the subclass enables
 * it, bind the bottom menu after creation.
 */
package com.banking.bankinglibrary.activities

import android.app.AlertDialog
import android.os.Bundle

import com.banking.bankinglibrary.controller.IFSActivityController

import banking.mobile.lib.fragment.BaseFragment

abstract class NestedFragmentActivity : IFSActivityController() {

    abstract fun getFragmentContainerId(): Int

    abstract fun getFragmentIdsByClass(): Map<Class<out BaseFragment>, Int>

    abstract fun isNavigationEnabled(): Boolean

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // onPostCreate follows onCreate, so a content view set there is already in place when
        // initNavigation looks up the bottom menu.
        super.onPostCreate(savedInstanceState)
        if (isNavigationEnabled()) initNavigation()
    }

    fun showFragment(fragment: BaseFragment, containerId: Int, addToBackStack: Boolean) {
        supportFragmentManager.beginTransaction().replace(containerId, fragment)
            .apply { if (addToBackStack) addToBackStack(null) }.commit()
    }

    fun showErrorMessage(messageId: Int) {
        AlertDialog.Builder(this).setMessage(messageId).setPositiveButton(android.R.string.ok, null).show()
    }
}
