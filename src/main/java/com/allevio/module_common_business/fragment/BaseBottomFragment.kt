/*
 * Provides an abstract bottom sheet dialog fragment that inflates a subclass layout once and keeps
 * that view across view re-creation. It fires onFirstView once, when the view exists and the
 * fragment is visible. The fragment listens for BaseEvent on the main thread through RxBusHelper
 * and holds that subscription in compositeDisposable. It also offers a main-dispatcher coroutine
 * scope for doRequest, which runs a Retrofit call on the IO dispatcher. onDestroy cancels the
 * scope and clears the subscription, so neither outlives the fragment.
 */
package com.allevio.module_common_business.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.eventbus.entities.ErrorBean
import com.allevio.module_common_business.Extended.await

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

import retrofit2.Call

/**
 * 包含auto clear, eventbus,协程,hide,open keyboards
 */
abstract class BaseBottomFragment : BottomSheetDialogFragment(), RxBusHelper.OnEventListener<BaseEvent> {

    /**
     * Set in onAttach; onCreateDialog dereferences it with !!, so the dialog can only be built
     * after attach.
     */
    var mContext: Context? = null
        protected set

    /**
     * The JvmName keeps the generated getter from clashing with the explicit getRootView below.
     */
    @get:JvmName("rootViewProperty")
    var rootView: View? = null
        protected set

    // Subclasses call the Java getter, and requireView as on later fragment libraries.
    fun getRootView() = rootView
    fun getCommonScope() = commonScope
    /**
     * Throws if called before onCreateView has inflated the layout.
     */
    fun requireView(): View = rootView!!

    /**
     * Together with viewCreated, this makes onFirstView run at most once, from whichever of
     * setUserVisibleHint or onViewCreated first sees both conditions true.
     */
    private var isFirstView: Boolean = true

    private var mBehavior: BottomSheetBehavior<*>? = null

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    @get:JvmName("commonScopeProperty")
    val commonScope :CoroutineScope by lazy {
        // Built on first access; with a plain Job, a failing child coroutine cancels the whole
        // scope.
        CoroutineScope(Dispatchers.Main + Job())
    }

    //初始化view
    abstract fun initView(mainView: View?)

    abstract fun getLayoutId(): Int

    //Fragment首次可见时执行
    abstract fun onFirstView()

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        mContext = activity
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return CustomHeightBottomSheetDialog(mContext!!, 1200, DisplayUtil.getScreenHeight(context)).apply {
            setCancelable(false)
            mBottomSheetBehavior?.setHideable(false)
        }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Because rootView is kept, a later onCreateView returns the same view, and initView is
        // not called again.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false)
            initView(rootView)
        }
        // The event subscription is made once and held in compositeDisposable, cleared and disposed in
        // onDestroy.
        if (compositeDisposable.size() == 0) {
            RxBusHelper.doOnMainThread(BaseEvent::class.java, this.compositeDisposable, this)
        }
        return rootView
    }

    fun <T : View> getViewById(id: Int): T? {
        return rootView?.findViewById(id)
    }


    override fun onStart() {
        super.onStart()
    }

    /**
     * Inline so subclasses can call it from commonScope; a failure is logged and then rethrown, so
     * the caller still has to catch it.
     */
    suspend inline fun <T> doRequest(call: Call<T>): T? {
        return withContext(Dispatchers.IO) {
            try {
                //等到await执行完返回result
                val resultDeferred: Deferred<T?> = async {
                    //await()是挂起函数，直到请求有输出才继续执行下面的方法
                    // async()和await()是协程启动的方式，await()可以获取返回值，详见官方文档
                    call.await()
                }
                resultDeferred.await()
            } catch (e: Throwable) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
                throw  e
            }
        }
    }

    fun doclick(v: View) {
        // The behavior is read from the dialog on first click and cached; if the dialog is not a
        // CustomHeightBottomSheetDialog it stays null and the click does nothing.
        mBehavior = mBehavior ?: (dialog as? CustomHeightBottomSheetDialog)?.mBottomSheetBehavior
        mBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Covers visibility arriving after the view was created; the onViewCreated check covers the
     * reverse order.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (viewCreated && isFirstView && isVisibleToUser) {
            onFirstView()
            isFirstView = false
        }
    }

    private var viewCreated = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
        if (isFirstView && userVisibleHint) {
            onFirstView()
            isFirstView = false
        }
    }

    override fun onEvent(baseEvent: BaseEvent) {

    }

    override fun onError(errorBean: ErrorBean) {

    }



    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope's context cancels every coroutine started in commonScope, including
        // pending doRequest calls.
        commonScope.coroutineContext.cancel()
        super.onDestroy()
        this.compositeDisposable.clear()
        // Once disposed, the container disposes any subscription added to it later.
        this.compositeDisposable.dispose()
    }

    fun openKeyboard() {
        //自动打开输入框上或下键盘   
        (mContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Hides the keyboard using the window token of the activity's decor view.
     */
    fun hideKeyboard() {
        (mContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow((mContext as Activity?)?.window?.decorView?.windowToken, 0)
    }
}
