/*
 * A base dialog fragment that inflates a subclass layout, shows it as a centered, full-width
 * window with a transparent background, and subscribes to BaseEvent posts on the main thread.
 * onAttach stores the context, and onCreateView inflates the layout once, calls initView, styles
 * the window and makes the subscription. onViewCreated and setUserVisibleHint together run
 * onFirstView a single time, once the view exists and the fragment is visible. doRequest runs a
 * Retrofit call on the IO dispatcher, usually from commonScope. onDestroy cancels that scope and
 * disposes the subscription.
 */
package com.allevio.module_common_business.fragment

import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import com.facebook.stetho.common.LogUtil
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.eventbus.entities.ErrorBean
import com.allevio.module_common_business.Extended.await

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

import retrofit2.Call

abstract class BaseCenterFragment : DialogFragment(), RxBusHelper.OnEventListener<BaseEvent> {
    /*主线程控制*/
    val commonScope: CoroutineScope by lazy { CoroutineScope(Dispatchers.Main + Job()) }
    private var mBehavior: BottomSheetBehavior<*>? = null
    var mWindow: Window? = null
    var mContext: Context? = null
        protected set
    /**
     * Starts true and is cleared after onFirstView runs, so the first-view work happens at most
     * once per instance.
     */
    private var isFirstView = true
    protected var rootView: View? = null

    // Subclasses call requireView as on later fragment libraries.
    fun requireView(): View = rootView!!
    private val compositeDisposable = CompositeDisposable()
    private var isViewCreated = false


    abstract fun getLayoutId(): Int

    abstract fun initView(mainView: View?)

    abstract fun onFirstView()

    /*取值数据的*/
    suspend fun <T> doRequest(call: Call<T>) = withContext(Dispatchers.IO) {
        //耗时操作
        try {
            // Moving to IO keeps the network wait off the main thread, and the call's result is
            // what doRequest returns.
            async { call.await() }.await()
        } catch (t: Throwable) {
            // The error is logged and then rethrown unchanged, so callers must still catch it.
            t.printStackTrace()
            LogUtil.e("Exception", "Exception Caught: ${t.message}")
            throw t
        }
    }


    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Only this overload sets mContext, and nothing clears it on detach.
        mContext = activity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView is kept between onCreateView calls, so the layout is inflated and initView runs
        // only once, even if the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false)
            initView(rootView)
        }

        // The window styling is reapplied on every onCreateView call.
        mWindow = dialog.window
        mWindow!!.setBackgroundDrawableResource(android.R.color.transparent)
        mWindow?.decorView?.setPadding(0, 0, 0, 0)

        val lp = mWindow?.attributes
        lp?.gravity = Gravity.CENTER
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        mWindow?.attributes = lp
        // The subscription is made once and held in compositeDisposable, disposed in onDestroy.
        if (compositeDisposable.size() == 0) {
            RxBusHelper.doOnMainThread(BaseEvent::class.java, compositeDisposable, this)
        }
        return rootView
    }

    /**
     * Returns null when no view has been inflated or the id is not found; T is whatever the caller
     * asks for.
     */
    fun <T : View> getViewById(id: Int): T? {
        return rootView?.findViewById(id)
    }

    override fun onStart() {
        super.onStart()

    }

    /*关闭*/
    fun doclick(v: View) {
        // Ignores v and just closes the dialog.
        dismiss()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // 一级页面lazy初始化
        if (isViewCreated && isFirstView && isVisibleToUser) {
            onFirstView()
            isFirstView = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 标志位 标志已经初始化完成
        isViewCreated = true

        // 一级页面lazy初始化
        if (isFirstView && userVisibleHint) {

            // This covers the case where the fragment is already visible when its view is created.
            onFirstView()
            isFirstView = false
        }
    }


    /**
     * Empty by default, so events and errors are ignored unless a subclass overrides these.
     */
    override fun onEvent(baseEvent: BaseEvent) {
    }

    override fun onError(errorBean: ErrorBean) {
    }

    override fun onDestroy() {
        super.onDestroy()
        commonScope.coroutineContext.cancel()
        super.onDestroy()
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }
}
