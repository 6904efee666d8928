/*
 * Builds a fixed view tree for every subclass: a SmartRefreshLayout wraps a FrameLayout that holds
 * the inflated subclass layout and, above it, a full-screen white overlay with an error view and
 * an empty view. The onCreateView method builds this tree once, subscribes the fragment to
 * BaseEvent on the bus, and returns the refresh layout. The onViewCreated method then calls
 * initView and initData. The onFirstView hook fires exactly once, from onViewCreated or from
 * setUserVisibleHint, whichever first sees both a created view and visibility. Requests passed to
 * startRequest run on the io scheduler, deliver on the main thread, and are disposed with the bus
 * subscription in onDestroy.
 */
package com.dratavia.commonlib;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dratavia.basiclib.utils.DisplayUtil;
import com.dratavia.platform.cache.CacheUtil;
import com.dratavia.platform.eventbus.RxBusHelper;
import com.dratavia.platform.eventbus.entities.BaseEvent;
import com.dratavia.platform.eventbus.entities.ErrorBean;
import com.dratavia.platform.network.BaseSubscriber;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseFragment extends Fragment implements RxBusHelper.OnEventListener<BaseEvent>,OnRefreshListener{
    /**
     * Holds the bus subscription; while it is non-empty, onCreateView does not subscribe again, so
     * a recreated view does not register a second listener.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Public so subclasses can add their own disposables. It is disposed, not just cleared, in
     * onDestroy, so anything added to it afterwards is disposed as soon as it is added.
     */
    public CompositeDisposable mRequestComposite = new CompositeDisposable();
    /**
     * Set true at the end of onViewCreated; onFirstView must not run before initView and initData
     * have run.
     */
    private boolean isViewCreated = false;
    /**
     * Cleared right after the single onFirstView call; both callers check it first.
     */
    private boolean isFirstView = true;
    /**
     * Set in onAttach and nulled in onDetach; every view built in initContentView and
     * initErrorDisplay uses it, so onCreateView must run while the fragment is attached.
     */
    public Context mActivityCtx;
    /**
     * Full-screen overlay holding mErrorView and mEmptyView; it stays null until initErrorDisplay
     * runs, and the show methods do nothing until then.
     */
    private FrameLayout flEmpt;
    public CacheUtil mCacheUtil;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before onCreateView inflates any view, so every layout this fragment
        // inflates is built after this call.
        DisplayUtil.setCustomDensity(getActivity(), getActivity().getApplication());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        compositeDisposable.clear();
        compositeDisposable.dispose();
        // Disposing cancels in-flight requests, so their subscribers do not call back into a
        // destroyed fragment.
        mRequestComposite.dispose();
    }

    /**
     * 是否尚未首次对用户展示。
     * @return boolean
     */
    public boolean isFirstView() {
        return isFirstView;
    }

    /**
     * View是否创建成功。
     * @return boolean
     */
    public boolean isViewCreated() {
        return isViewCreated;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // In a pager the hint can arrive before the view exists; in that case this does nothing
        // and onViewCreated makes the call once the view is ready.
        if (isViewCreated && isFirstView && isVisibleToUser) {
            onFirstView();
            isFirstView = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivityCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivityCtx = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initErrorDisplay adds its overlay to mWrapperFrameLayout, which
        // initContentView creates. Both return early on later calls, so a recreated view reuses
        // the same tree.
        initContentView();
        initErrorDisplay();
        mCacheUtil = CacheUtil.get(getContext());
        if (compositeDisposable.size() == 0) {
            RxBusHelper.doOnMainThread(BaseEvent.class, compositeDisposable, this);
        }
        // Returns the refresh layout rather than mainView, so the view passed to onViewCreated is
        // this wrapper; subclasses get mainView through initView and $.
        return mSmartRefreshLayout;
    }

    /**
     * The result of subscribeWith is cast to Disposable, so the BaseSubscriber passed in must
     * implement Disposable for it to be tracked and disposed in onDestroy.
     */
    public void startRequest(Flowable observable, BaseSubscriber baseSubscriber) {
        mRequestComposite.add((Disposable)observable
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(baseSubscriber));
    }

    /**
     * Because the overlay is added to the wrapper after mainView, it draws on top of mainView.
     * Both status views are centred inside it, and the method ends by hiding the overlay.
     */
    void initErrorDisplay() {
        if (flEmpt != null) {
            return;
        }
        flEmpt = new FrameLayout(mActivityCtx);
        //设置缺页页面显示全屏
        flEmpt.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        flEmpt.setBackgroundColor(ContextCompat.getColor(mActivityCtx,R.color.color_white));//白色
        mWrapperFrameLayout.addView(flEmpt);
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayoutParams.gravity = Gravity.CENTER;
        mErrorView = LayoutInflater.from(mActivityCtx).inflate(com.dratavia.uikit.R.layout.status_view_layout_error, null);
        mEmptyView = LayoutInflater.from(mActivityCtx).inflate(com.dratavia.uikit.R.layout.status_view_layout_empty, null);
        flEmpt.addView(mErrorView, mLayoutParams);
        flEmpt.addView(mEmptyView, mLayoutParams);
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        showLayoutContent();
    }

    private SmartRefreshLayout mSmartRefreshLayout;
    private FrameLayout mWrapperFrameLayout;
    private View mainView;

    /**
     * Tree: SmartRefreshLayout > mWrapperFrameLayout > mainView. Load-more is always off.
     * Pull-to-refresh is on, with this fragment as listener, only when enableRefresh returns true.
     */
    private void initContentView() {
        if (mSmartRefreshLayout == null) {
            mSmartRefreshLayout = new SmartRefreshLayout(mActivityCtx);
            mSmartRefreshLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mWrapperFrameLayout = new FrameLayout(mActivityCtx);
            mWrapperFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Inflated with a null parent, so the layout_ attributes on the layout file's root
            // element are not applied.
            mainView = LayoutInflater.from(mActivityCtx).inflate(getLayoutId(), null);
            mSmartRefreshLayout.setEnableLoadmore(false);
            mSmartRefreshLayout.addView(mWrapperFrameLayout);
            mWrapperFrameLayout.addView(mainView);
            if (enableRefresh()){
                mSmartRefreshLayout.setOnRefreshListener(this);
            }
            mSmartRefreshLayout.setEnableRefresh(enableRefresh());
        }
    }

    public void showLayoutContent() {
        if (flEmpt != null) {
            flEmpt.setVisibility(View.GONE);
        }
    }

    public void showLayoutError() {
        if (flEmpt != null) {
            flEmpt.setVisibility(View.VISIBLE);
            if (mErrorView != null) {
                mErrorView.setVisibility(View.VISIBLE);
            }
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    private View mErrorView;
    private View mEmptyView;

    public void showLayoutEmpty() {
        if (flEmpt != null) {
            flEmpt.setVisibility(View.VISIBLE);
            if (mErrorView != null) {
                mErrorView.setVisibility(View.GONE);
            }
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the empty view 44dp below the top, which leaves a 44dp band uncovered. The margin is
     * never reset, so later calls to showLayoutError or showLayoutEmpty keep the offset.
     */
    public void showLayoutEmptyTop() {
        if (flEmpt != null) {
            flEmpt.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) flEmpt.getLayoutParams();
            flParams.topMargin = DisplayUtil.dip2px(mActivityCtx,44);
            flEmpt.setLayoutParams(flParams);
            if (mErrorView != null) {
                mErrorView.setVisibility(View.GONE);
            }
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Override to return true to enable pull-to-refresh. It is read only in initContentView, so
     * the value at first view creation is the one that counts.
     */
    public boolean enableRefresh(){
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The argument is mainView, the subclass layout, not the refresh layout that onViewCreated
        // receives.
        initView(mainView);
        initData();
        isViewCreated = true;
        if (isFirstView && getUserVisibleHint()) {
            onFirstView();
            isFirstView = false;
        }
    }

    /**
     * 获取布局文件ID
     */
    public abstract @LayoutRes int getLayoutId();

    /**
     * 初始化控件
     */
    protected abstract void initView(View view);

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 首次对用户可见时的回调，可在这里处理耗时操作。
     */
    protected abstract void onFirstView();

    /**
     * 查找控件
     */
    protected <T extends View> T $(@IdRes int id) {
        // Searches only mainView, so it works only after initContentView and cannot reach the
        // error or empty views.
        return  mainView.findViewById(id);
    }

    @Override//监听RxBus
    public void onEvent(BaseEvent baseEvent) {

    }

    @Override//监听网络请求错误
    public void onError(ErrorBean errorBean) {

    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Default handler that only ends the refresh animation 1000 ms later; subclasses that
        // enable refresh override it to reload.
        refreshlayout.finishRefresh(1000);
    }

    /**
     * Returning false reports the key as not consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        return false;
    }

}
