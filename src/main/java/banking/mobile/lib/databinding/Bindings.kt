/*
 * Holders for views a layout has already created; they inflate or look up nothing themselves.
 */
package banking.mobile.lib.databinding

import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.bottomnavigation.BottomNavigationView

class BottomNavIncludeBinding(val root: BottomNavigationView)

class MobileCashActivityBinding(val root: ConstraintLayout, val bottomNavBinding: BottomNavIncludeBinding, val mobileCashFragmentContainer: FrameLayout)
