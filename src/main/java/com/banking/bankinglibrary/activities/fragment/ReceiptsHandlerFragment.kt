/*
 * Runs the steps before the receipts SDK starts: it fetches the integration user id and, for the
 * SDK, an access token, while showing progress or an error with a retry button. The host activity
 * must implement Listener, which receives every outcome. The view is BaseFragment's layout with a
 * progress bar inserted first, so children 0, 1 and 2 are the progress bar, the error text and the
 * retry button.
 */
package com.banking.bankinglibrary.activities.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import com.banking.bankinglibrary.R
import com.banking.bankinglibrary.activities.ReceiptsActivity
import com.banking.bankinglibrary.model.datacontainer.receipts.IntegrationUserDataContainer
import com.banking.bankinglibrary.model.request.beans.IntegrationUserInfoObj
import com.banking.bankinglibrary.model.request.beans.IntegrationUserTokenInfoObj
import com.getsensibill.core.CoreState
import com.getsensibill.core.SensibillSDK

import banking.mobile.lib.backend.BankBackEnd
import banking.mobile.lib.fragment.BaseFragment
import banking.mobile.lib.session.SessionManager

class ReceiptsHandlerFragment : BaseFragment() {

    interface Listener {
        fun startSensibillSdk(accessId: String)
        fun onFragmentReady()
        fun setHandlerFrameVisibility(visibility: Int)
        fun setSensibillFrameVisibility(visibility: Int)
        fun onAccessTokenReceived(accessToken: String?)
    }

    private lateinit var listener: Listener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement Listener.
        listener = context as Listener
    }

    override fun text() = getString(R.string.receipts_error)

    override fun actions() = listOf(getString(R.string.retry) to { (activity as ReceiptsActivity).retryRequest(requireView()) })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        super.onCreateView(inflater, container, savedInstanceState).apply {
            // Runs before the progress bar is inserted, so indexes 0 and 1 here are the error text
            // and the retry button.
            for (i in 0..1) getChildAt(i).visibility = View.GONE
            addView(ProgressBar(context), 0)
        }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        listener.onFragmentReady()
        // The user id is requested from here at once only when the SDK is already initialized.
        if (SensibillSDK.state == CoreState.INITIALIZED) sendRequest(IntegrationUserInfoObj(), false)
    }

    fun hideProgress() = show(View.GONE, View.GONE)

    fun showError() {
        listener.setSensibillFrameVisibility(View.GONE)
        listener.setHandlerFrameVisibility(View.VISIBLE)
        show(View.GONE, View.VISIBLE)
    }

    private fun show(progress: Int, error: Int) {
        // Index 0 takes the progress value and indexes 1 and 2 the error value; nothing happens
        // while the view does not exist.
        for (i in 0..2) (view as? ViewGroup)?.getChildAt(i)?.visibility = if (i == 0) progress else error
    }

    fun sendRequest(request: Any, silent: Boolean) {
        if (!silent) show(View.VISIBLE, View.GONE)
        if (request is IntegrationUserTokenInfoObj) {
            // A failed token request passes null to the listener instead of showing the error
            // view.
            BankBackEnd.send({ accessToken(request.token) }) { listener.onAccessTokenReceived(it.getOrNull()) }
        } else BankBackEnd.send({ integrationUserId() }) { result ->
            result.onSuccess {
                SessionManager.getInstance().dataContainers[IntegrationUserDataContainer::class.java.name] = IntegrationUserDataContainer(it)
                listener.startSensibillSdk(it)
            }.onFailure { showError() }
        }
    }
}
