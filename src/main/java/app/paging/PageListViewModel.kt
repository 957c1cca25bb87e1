/*
 * Adds two observable load states on top of PageList's page bookkeeping, one for the whole list
 * and one for the footer. Both start at LoadState.initial(), and the show methods set Loading. The
 * error handlers turn an exception into a code and message before calling their matching callback.
 */
package app.paging

import app.state.LoadState
import com.torbedor.app.net.api.HttpException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class PageListViewModel<Item>(maxSize: Int) : PageList<Item>(maxSize) {
    private val mutableState = MutableStateFlow<LoadState>(LoadState.initial())
    private val mutableFooter = MutableStateFlow<LoadState>(LoadState.initial())
    val state: Flow<LoadState> = mutableState.asStateFlow()
    val footer: Flow<LoadState> = mutableFooter
    fun resetWithPage(page: Page<out Item>): List<Item> {
        return reset(page);
    }
    fun insertPage(page: Page<out Item>, index: Int = -1): List<Item> {
        return addPage(page, index)
    }
    fun showStateLoading(message: String? = null) {
        // A null message falls back to the text loading.
        mutableState.value = LoadState.Loading(message ?: "loading")
    }
    fun showFooterLoading(message: String? = null) {
        mutableFooter.value = LoadState.Loading(message ?: "loading")
    }
    fun handleStateError(e: Exception) {
        // HttpException supplies its own code; any other exception maps to -1, and a null message
        // becomes empty.
        val code = if (e is HttpException) {
            e.code
        } else {
            -1
        }
        onStateError(code, e.message ?: "", e)
    }
    fun onStateError(code: Int, msg: String, e: Exception? = null) {

    }
    fun handleFooterError(e: Exception) {
        val code = if (e is HttpException) {
            e.code
        } else {
            -1
        }
        onFooterError(code, e.message ?: "", e)
    }
    fun onFooterError(code: Int, msg: String, e: Exception? = null) {

    }


}
