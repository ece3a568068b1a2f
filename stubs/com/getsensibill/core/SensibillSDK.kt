/* Stand-in for the receipts SDK, which no registry serves: it takes any token and captures no receipts. */
package com.getsensibill.core

import android.content.Context

import com.getsensibill.core.configuration.FunctionalConfiguration
import com.getsensibill.rest.network.DefaultEnvironment

enum class CoreState { STOPPED, INITIALIZED, STARTED }

interface TrackEventListener {
    fun onTrackEvent(name: String)
}

interface TokenListener {
    fun onTokenReceived(token: String)
    fun onTokenError(message: String)
}

interface AuthTokenProvider {
    fun provideAuthToken(accessId: String, listener: TokenListener)
}

interface StartCallback {
    fun onStarted()
    fun onFailed()
}

class TransactionDataObserver(val onData: (String) -> Unit) {
    companion object {
        fun fromLambda(onData: (String) -> Unit) = TransactionDataObserver(onData)
    }
}

class InitializationBuilder(val context: Context, val environment: DefaultEnvironment) {
    var config = FunctionalConfiguration()
    var trackEventListener: TrackEventListener? = null
    lateinit var tokenProvider: AuthTokenProvider

    fun configuration(configuration: FunctionalConfiguration) = apply { config = configuration }

    fun onTrackEventListener(listener: TrackEventListener?) = apply { trackEventListener = listener }

    fun authTokenProvider(provider: AuthTokenProvider) = apply { tokenProvider = provider }

    fun build() = this
}

object SensibillSDK {
    var state = CoreState.STOPPED
    lateinit var initialization: InitializationBuilder
    val transactionDataObservers = mutableListOf<TransactionDataObserver>()

    fun initialize(initialization: InitializationBuilder) {
        this.initialization = initialization
        state = CoreState.INITIALIZED
    }

    /**
     * Observers are only stored here and never called, whereas the SDK hands them transaction data
     * from captured receipts.
     */
    fun addTransactionDataObserver(observer: TransactionDataObserver) {
        transactionDataObservers += observer
    }

    fun start(accessId: String, callback: StartCallback) {
        initialization.tokenProvider.provideAuthToken(accessId, object : TokenListener {
            override fun onTokenReceived(token: String) {
                state = CoreState.STARTED
                initialization.trackEventListener?.onTrackEvent("sdk_started")
                callback.onStarted()
            }

            override fun onTokenError(message: String) = callback.onFailed()
        })
    }
}
