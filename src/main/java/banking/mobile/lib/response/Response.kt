package banking.mobile.lib.response

import androidx.lifecycle.Observer

/** A failure is an answer to handle; an error, a failed request. */
class Response<T>(val progress: Boolean = false, val data: T? = null, val failure: Throwable? = null, val error: Throwable? = null) {
    var handled = false
}

interface ResponseCallback<T> {
    fun onSuccess(data: T)
    fun onFailure(throwable: Throwable)
    fun onError(throwable: Throwable)
    fun onProgressChanged(isVisible: Boolean)
}

open class ResponseObserver<T>(private val callback: ResponseCallback<T>) : Observer<Response<T>> {

    override fun onChanged(response: Response<T>) {
        callback.onProgressChanged(response.progress)
        response.data?.let(callback::onSuccess)
        response.failure?.let(callback::onFailure)
        response.error?.let(callback::onError)
    }
}

/** Unless [peek], hands each response on once, not again to a recreated screen. */
class EventResponseObserver<T>(callback: ResponseCallback<T>, private val peek: Boolean) : ResponseObserver<T>(callback) {

    override fun onChanged(response: Response<T>) {
        if (peek || !response.handled) super.onChanged(response.also { it.handled = true })
    }
}
