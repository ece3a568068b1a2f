/*
 * Base for screens built in code: a vertical list with one text view followed by one button per
 * action, in the order actions gives them.
 */
package banking.mobile.lib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    protected open fun text() = ""

    protected open fun actions() = listOf<Pair<String, () -> Unit>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The text view is always child 0 and buttons start at 1; subclasses and tests index
            // into this order.
            addView(TextView(context).also { it.text = text() })
            for ((label, action) in actions()) addView(Button(context).also {
                it.text = label
                it.setOnClickListener { action() }
            })
        }
}
