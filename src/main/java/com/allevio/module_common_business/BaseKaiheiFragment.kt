package com.allevio.module_common_business

import android.view.View
import com.facebook.stetho.common.LogUtil
import com.dratavia.commonlib.BaseFragment
import com.allevio.module_common_business.Extended.await
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import retrofit2.Call

/**
 * Fragment base with a main-thread coroutine scope, cancelled in onDestroy.
 */
abstract class BaseKaiheiFragment : BaseFragment() {

    // Subclasses use both commonScope and getCommonScope(); the JVM getter is renamed so both exist.
    @get:JvmName("commonScopeProperty")
    val commonScope: CoroutineScope by lazy { CoroutineScope(Dispatchers.Main + Job()) }

    fun getCommonScope(): CoroutineScope = commonScope
    fun requireView(): View = view!!

    /**
     * Same as BaseKaiheiActivity.doRequest: runs the call on IO; a failure is logged and gives null.
 * A cancelled scope ends the caller.
     */
    suspend fun <T> doRequest(call: Call<T>): T? {
        return try {
            withContext(Dispatchers.IO) { call.await() }
        } catch (e: CancellationException) {
            // The fragment is gone: its coroutine ends here rather than carry on without a context.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.e("Exception", "Exception Caught: " + e.message)
            null
        }
    }

    // Some callers write the request as call.doRequest().
    @JvmName("doRequestOnCall")
    suspend fun <T> Call<T>.doRequest(): T? = doRequest(this)

    override fun onDestroy() {
        super.onDestroy()
        commonScope.coroutineContext.cancel()
    }
}
