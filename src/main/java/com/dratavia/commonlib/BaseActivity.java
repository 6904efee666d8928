/*
 * Base screen that subclasses extend by supplying a layout id, initView and initData. onCreate
 * first registers the Activity in the application stack. It then wraps the inflated layout in a
 * FrameLayout inside a SmartRefreshLayout attached to the window content, and overlays a white
 * status layer that shows either an error view or an empty view. It wires default back buttons
 * before handing off to the subclass. It also tracks soft-keyboard visibility from global layout
 * changes, forwards lifecycle calls to an optional service and activity results to an optional
 * listener, and owns two disposable groups that onDestroy disposes.
 */
package com.dratavia.commonlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dratavia.basiclib.utils.DisplayUtil;
import com.dratavia.basiclib.utils.LogUtil;
import com.dratavia.platform.cache.CacheUtil;
import com.dratavia.platform.eventbus.RxBusHelper;
import com.dratavia.platform.eventbus.entities.BaseEvent;
import com.dratavia.platform.eventbus.entities.ErrorBean;
import com.dratavia.platform.network.BaseSubscriber;
import com.dratavia.uikit.DialogUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements RxBusHelper
        .OnEventListener, View.OnClickListener, OnRefreshListener {

    private View mErrorView, mEmptyView;

    protected abstract int getLayoutId();

    private View leftButton;
    private View leftButton2;
    private Intent mIntent;
    /**
     * Holds the event-bus subscription made in onCreate and is disposed in onDestroy.
     */
    private CompositeDisposable mEventBusComposite = new CompositeDisposable();

    /**
     * Collects every request started through startRequest so onDestroy can cancel those still
     * running.
     */
    public CompositeDisposable mRequestComposite = new CompositeDisposable();

    public CacheUtil mCacheUtil;
    private FrameLayout flEmpt;
    private SmartRefreshLayout mSmartRefreshLayout;
    private FrameLayout mWrapperFrameLayout;
    private WebView mAdView;

    public DialogUtils mProgressDialogUtils;

    /**
     * Written only by the global layout listener; read by onTouchEvent and isSoftKeyboardShowing.
     */
    private boolean mIsSoftKeyboardShowing;
    //屏幕高度
    private int screenHeight;
    /**
     * Listeners are notified in insertion order.
     */
    private List<OnSoftKeyboardStateChangedListener> mKeyboardStateListeners = new ArrayList<>();
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The matching removal from activityStack happens in onDestroy.
        BaseApplication.addActivity(this);
        mCacheUtil = CacheUtil.get(this);
        mIntent = getIntent();
        //Activity创建的时候设置
        DisplayUtil.setCustomDensity(this, BaseApplication.getInstance());
        //Activity创建的时候注入
        ARouter.getInstance().inject(this);
        //初始化事件接收处理
        RxBusHelper.doOnMainThread(BaseEvent.class, mEventBusComposite, this);


        // Forces portrait for every subclass. The steps below run in a fixed order:
        // initContentView must come first, because setDefaultBack, initErrorDisplay and
        // initRefresh look up views in, or add views to, the tree it attaches. initView and
        // initData then run on a fully built screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        //初始化加载进度条对话框
        mProgressDialogUtils = DialogUtils.getInstants();
        //NO.2
        initContentView();

        //设置默认返回事件
        setDefaultBack();
        //NO.3
        initErrorDisplay();
        // Finds a refreshLayout declared inside the subclass layout, separate from the wrapping
        // mSmartRefreshLayout, turns its load-more off and routes its refresh to onRefresh.
        initRefresh();
        //NO.4
        initView();
        //NO.5
        initData();
        // The service's onCreate runs after initView and initData. Screen height is recorded next,
        // before the keyboard listener that uses it is registered.
        if (mActivityService != null) {
            mActivityService.onCreate(this);
        }

        //记录屏幕高度
        screenHeight = DisplayUtil.getScreenHeight(this);
        //注册软键盘监听
        registerKeyboardListener();
    }

    private void initRefresh() {
        RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        if (refreshLayout != null) {
            refreshLayout.setEnableLoadmore(false);
            refreshLayout.setOnRefreshListener(this);
        }
    }

    private void initContentView() {
        // The resulting tree is content container, then SmartRefreshLayout, then
        // mWrapperFrameLayout, then the subclass layout; initErrorDisplay later adds its overlay
        // to the same wrapper. The null check stops a second call from adding another copy.
        if (mSmartRefreshLayout == null) {

            mSmartRefreshLayout = new SmartRefreshLayout(BaseActivity.this);
            mSmartRefreshLayout.setLayoutParams(new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mWrapperFrameLayout = new FrameLayout(BaseActivity.this);
            mWrapperFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // Inflating with a null parent drops the root's XML layout_ attributes, so the root is
            // added with the wrapper's default layout params.
            View realContentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
            mSmartRefreshLayout.setEnableLoadmore(false);
            mSmartRefreshLayout.addView(mWrapperFrameLayout);
            mWrapperFrameLayout.addView(realContentView);
            // Pull-to-refresh on the wrapper stays off unless a subclass overrides enableRefresh
            // to return true.
            if (enableRefresh()) {
                mSmartRefreshLayout.setOnRefreshListener(this);
            }
            mSmartRefreshLayout.setEnableRefresh(enableRefresh());
            FrameLayout contentContainer = getWindow().getDecorView().findViewById(android.R.id
                    .content);
            // The wrapper goes straight into the window's content frame, so no setContentView call
            // is made.
            contentContainer.addView(mSmartRefreshLayout);

        }
    }

    public boolean enableRefresh() {
        return false;
    }


    /**
     * 注册软键盘监听
     */
    protected void registerKeyboardListener() {

        // Starting from false means a keyboard already open at registration is reported as a
        // change to shown on the first layout pass.
        mIsSoftKeyboardShowing = false;

        //OnGlobalLayoutListener:当在一个视图树中全局布局发生改变或者视图树中的某个视图的可视状态发生改变时，所要调用的回调函数的接口类
        mLayoutChangeListener = () -> {

            Rect r = new Rect();
            //获取当前界面可视部分
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            //软件盘弹起后所占高度
            int keyHeight = screenHeight - (r.bottom - r.top);
            // The keyboard counts as shown when the hidden part of the screen exceeds a third of
            // screenHeight. Example: with screenHeight 1920, a visible frame from 0 to 1000 gives
            // keyHeight 920, above 640, so it is shown; a frame from 0 to 1850 gives 70, so it is
            // hidden.
            boolean isShowKeyboard = keyHeight > screenHeight / 3;
            // Listeners fire only when the state flips, not on every layout pass, and receive the
            // current keyHeight.
            if ((mIsSoftKeyboardShowing && !isShowKeyboard)//说明此时正显示面板，但键盘为非显示状态，则更新UI
                    || (!mIsSoftKeyboardShowing && isShowKeyboard)) {//说明此时键盘为隐藏状态，但键盘为显示状态，则更新UI
                mIsSoftKeyboardShowing = isShowKeyboard;
                for (int i = 0; i < mKeyboardStateListeners.size(); i++) {
                    OnSoftKeyboardStateChangedListener listener = mKeyboardStateListeners.get(i);
                    listener.OnSoftKeyboardStateChanged(mIsSoftKeyboardShowing, keyHeight);
                }
            }

        };

        // The lambda is kept in mLayoutChangeListener so that onDestroy can remove the same
        // reference.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener
                (mLayoutChangeListener);
    }


    /**
     * 自定义控制内容空
     *
     * @param isEmpty true——内容空，false——正常布局
     */
    public void controlContentEmpty(boolean isEmpty) {
        // Acts only when the subclass layout has cl_empty; without it this is a no-op, and a view
        // of another type there throws ClassCastException.
        ConstraintLayout clEmpty = (ConstraintLayout) $(R.id.cl_empty);
        if (clEmpty != null) {
            if (isEmpty) {
                clEmpty.setVisibility(View.VISIBLE);
            } else {
                clEmpty.setVisibility(View.GONE);
            }
        }

    }

    private CommonActivityService mActivityService;

    /**
     * Only one service is kept, and a later call replaces it. Its hooks run after the matching
     * super call in onCreate, onResume, onPause and onDestroy.
     */
    public void registerService(CommonActivityService activityService) {
        mActivityService = activityService;
    }

    public void setDefaultBack() {
        //设置默认的返回键
        TextView txtLeft = findViewById(R.id.tv_common_top_left);
        // Either back control present in the layout finishes the Activity. A subclass can set its
        // own listener on these views in initView to replace this one.
        if (txtLeft != null) {
            txtLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        ImageView imgLeft = findViewById(R.id.common_top_left);
        if (imgLeft != null) {
            imgLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    abstract public void initView();

    abstract public void initData();


    /**
     * 如果有广告页面，初始化一个广告页面放到后面
     */
    void initDisplay() {
        // Adds an invisible WebView with id base_ad_view as the last child of the content
        // container, so it draws above the refresh wrapper once made visible.
        mAdView = new WebView(this);
        mAdView.setLayoutParams(new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                        .MATCH_PARENT));
        mAdView.setId(R.id.base_ad_view);
        mAdView.setVisibility(View.INVISIBLE);
        FrameLayout contentContainer = getWindow().getDecorView().findViewById(android.R.id
                .content);
        contentContainer.addView(mAdView);
    }


    /**
     * 初始化显示异常，请求异常布局
     */
    void initErrorDisplay() {
        // The overlay sits over the subclass layout inside the wrapper with a white background, so
        // showing it hides the content. The error and empty views are centered in it, and the show
        // methods make one of them visible at a time.
        flEmpt = new FrameLayout(this);
        flEmpt.setLayoutParams(new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                        .MATCH_PARENT));
        flEmpt.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white));
        mWrapperFrameLayout.addView(flEmpt);
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.gravity = Gravity.CENTER;
        mErrorView = LayoutInflater.from(this).inflate(com.dratavia.uikit.R.layout.status_view_layout_error, null);
        mEmptyView = LayoutInflater.from(this).inflate(com.dratavia.uikit.R.layout.status_view_layout_empty, null);

        flEmpt.addView(mErrorView, mLayoutParams);
        flEmpt.addView(mEmptyView, mLayoutParams);
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Starts hidden so the subclass content is visible until a show method is called.
        showLayoutContent();
    }



    /**
     * 显示构建的内容
     */
    public void showLayoutContent() {
        // The null check covers calls made before initErrorDisplay has run.
        if (flEmpt != null) {
            flEmpt.setVisibility(View.GONE);
        }
    }

    /**
     * 请求结果异常
     */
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



    public void showLayoutEmptyTop() {
        if (flEmpt != null) {
            flEmpt.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) flEmpt.getLayoutParams();
            // Pushes the overlay down by 44 dp so the top of the content stays visible. The other
            // show methods do not reset this margin, so it remains for later calls.
            flParams.topMargin = DisplayUtil.dip2px(this, 44);
            flEmpt.setLayoutParams(flParams);
            if (mErrorView != null) {
                mErrorView.setVisibility(View.GONE);
            }
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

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

    @Override
    protected void onResume() {
        super.onResume();
        if (mActivityService != null) {
            mActivityService.onResume(this);
        }
    }

    public void setRightText(String value, View.OnClickListener clickListener) {
        // Needs tv_common_top_right in the subclass layout; without it the call does nothing.
        TextView txtRight = $(R.id.tv_common_top_right);
        if (txtRight != null) {
            txtRight.setText(value);
            txtRight.setOnClickListener(clickListener);
        }
    }

    public void updateRightText(String value) {
        TextView txtRight = $(R.id.tv_common_top_right);
        if (txtRight != null) {
            txtRight.setText(value);
        }
    }

    public void setTitleText(String value) {
        TextView title = findViewById(R.id.common_top_title);
        if (title != null) {
            // A null or empty value leaves the current title unchanged.
            if (!TextUtils.isEmpty(value)) {
                title.setText(value);
            }
        }
    }

    /**
     * 设置Title的值和显示文字颜色
     *
     * @param value
     * @param color
     */
    public void setTitleText(String value, String color) {
        TextView txtTitle = findViewById(R.id.common_top_title);
        if (txtTitle != null) {
            if (!TextUtils.isEmpty(value)) {
                txtTitle.setText(value);
                // Color.parseColor throws IllegalArgumentException for an unrecognised color
                // string. It is reached only when value is non-empty.
                txtTitle.setTextColor(Color.parseColor(color));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mActivityService != null) {
            mActivityService.onPause(this);
        }
    }

    /**
     * A single slot: onActivityResult forwards every result to it after super.
     */
    private OnAvoidResultListener mOnAvoidResultListener;

    public void setOnAvoidResultListener(OnAvoidResultListener mOnAvoidResultListener) {
        this.mOnAvoidResultListener = mOnAvoidResultListener;
    }

    protected <T extends View> T $(int id) {
        return findViewById(id);
    }

    public Intent getIntentDelegate() {
        // Returns the Intent from onCreate, or the newest one after onNewIntent. getIntent itself
        // keeps the original because setIntent is not called.
        return this.mIntent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mIntent = intent;
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    public void startRequest(Flowable disposable, BaseSubscriber baseSubscriber) {
        // Subscribes and unsubscribes on the io scheduler and delivers results on the main thread.
        // The cast relies on subscribeWith returning the subscriber passed in, so BaseSubscriber
        // must implement Disposable for the add to succeed.
        mRequestComposite.add((Disposable) disposable
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(baseSubscriber));
    }

    @Override
    protected void onDestroy() {


        // Below API 16 only the deprecated removal method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener
                    (mLayoutChangeListener);
        } else {
            //noinspection deprecation
            getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener
                    (mLayoutChangeListener);
        }


        super.onDestroy();
        // Only removes the entry; the Activity is already finishing, so popActivity is not used
        // here.
        BaseApplication.activityStack.remove(this);
        // Disposing stops pending requests and event subscriptions, so none of their callbacks
        // reach the destroyed Activity.
        mRequestComposite.dispose();
        mEventBusComposite.dispose();
        mProgressDialogUtils.dismiss();
        if (mActivityService != null) {
            mActivityService.onDestory(this);
        }
    }

    @Override
    public void onEvent(BaseEvent baseEvent) {
    }

    @Override
    public void onError(ErrorBean errorBean) {
        // Event-bus errors are only logged here; subclasses override onError to react.
        LogUtil.d("error: ", errorBean.getDesc());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mOnAvoidResultListener != null) {
            mOnAvoidResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //对于软件盘的弹起以及收缩控制：键盘显示时点击先收起键盘并消费事件
        if (mIsSoftKeyboardShowing) {
            // While the keyboard is shown, a touch that no view consumed hides it and is consumed
            // here, so it goes no further.
            InputMethodManager imm = (InputMethodManager) getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            return true;
        }
        return super.onTouchEvent(event);
    }


    /**
     * 软键盘是否打开着
     *
     * @return
     */
    public boolean isSoftKeyboardShowing() {
        return mIsSoftKeyboardShowing;
    }

    /**
     * 添加软键盘监听器
     *
     * @param stateListener
     */
    public void addSoftKeyboardChangedListener(OnSoftKeyboardStateChangedListener stateListener) {
        // Null is ignored. A listener added twice is notified twice, and each remove takes out
        // only one copy.
        if (stateListener != null) {
            mKeyboardStateListeners.add(stateListener);
        }
    }


    /**
     * 删除已注册的软键盘监听器
     *
     * @param stateListener
     */
    public void removeSoftKeyboardChangedListener(OnSoftKeyboardStateChangedListener
                                                          stateListener) {
        if (stateListener != null) {
            mKeyboardStateListeners.remove(stateListener);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // The default refresh only ends the indicator after 1000 ms; subclasses override it to
        // load data.
        refreshlayout.finishRefresh(1000);
    }
}
