/*
 * A floating-ball view placed directly in a window through WindowManager, showing a room cover
 * image, a title and a close button. Dragging rewrites the caller-supplied window layout params
 * and pushes them back with updateViewLayout. On release, a short press posts a resize event on
 * the RxBus. A longer press starts MoveAnimator, which slides the window to the nearer horizontal
 * edge on the main looper. setParams must run before any touch or moveToEdge, since both read and
 * mutate those params.
 */
package com.allevio.module_common_business.widget.floatView.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dratavia.basiclib.utils.DisplayUtil;
import com.dratavia.platform.eventbus.RxBusHelper;
import com.dratavia.platform.eventbus.entities.BaseEvent;
import com.allevio.module_common_business.R;
import com.allevio.module_common_business.config.EventConfig;
import com.allevio.module_common_business.utils.NotNullUtils;
import com.allevio.module_common_business.widget.floatView.FloatActionController;

import java.util.HashMap;

/**
 * 自定义悬浮球控件
 */
public class FloatLayout extends FrameLayout {
    /**
     * Edge margin in dp, converted to pixels with dip2px before it is used as the snap target's
     * distance from the screen edge.
     */
    public static final int MARGIN_EDGE = 16;
    private final WindowManager mWindowManager;              //WindowManager
    /**
     * Created only in the one-argument constructor, and moveToEdge calls through it.
     */
    protected MoveAnimator mMoveAnimator;              //贴边动画线程
    private Context mContext;

    /**
     * At ACTION_UP the gap between these two times decides tap versus drag, with a threshold of
     * 100 ms.
     */
    private long startTime;//开始触控的时间
    private long endTime;   //结束触控的时间
    /**
     * Touch point relative to this view at ACTION_DOWN; subtracting it from the raw screen
     * position keeps the grabbed spot under the finger while dragging.
     */
    private float mTouchStartY;
    private float mTouchStartX;
    private boolean isclick;
    private WindowManager.LayoutParams mWmParams;
    private int mScreenWidth;
    private HashMap<String,Object> roomInfo;


    public FloatLayout(Context context) {
        this(context, null);
        // Runs after the two-argument constructor has finished, so the context and animator that
        // moveToEdge needs are set only on this path.
        mContext = context;
        mMoveAnimator=new MoveAnimator();
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Inflates with this view as parent, so the layout's children become directly findable by
        // setRoomInfo.
        LayoutInflater.from(context).inflate(R.layout.view_floating, this);
        mScreenWidth = DisplayUtil.getScreenWidth(context);
        // Resets the shared controller's obtain number to 1 each time one of these views is built.
        FloatActionController.getInstance().setObtainNumber(1);

    }

    /**
     * Reads the "cover" and "title" entries; the title is cast to String, so a non-String value
     * throws ClassCastException.
     */
    public void setRoomInfo(HashMap<String,Object> roomInfo){
        this.roomInfo=roomInfo;

        ImageView imgRoomCover=findViewById(R.id.img_room_cover);
        TextView txtRoomTitle=findViewById(R.id.txt_room_title);
        FrameLayout imgFloastClose=findViewById(R.id.img_float_close);
        // The close button does not remove the view itself; it only posts the CHAT_CLOSE_ROOM
        // event on the bus.
        imgFloastClose.setOnClickListener((view) -> RxBusHelper.post(BaseEvent.withType(EventConfig.Companion.getCHAT_CLOSE_ROOM())));
        Glide.with(getContext()).load(roomInfo.get("cover")).apply(new RequestOptions().circleCrop()).into(imgRoomCover);

        NotNullUtils.setText(txtRoomTitle,(String)roomInfo.get("title"));

    }


    public void moveToEdge() {

        // Vertical position is kept. Example: on a 1080 px screen, window x 300 is nearer the left
        // and targets the margin in px; x 700 targets 1080 minus that margin.
        float moveDistance = isNearestLeft() ? (float) DisplayUtil.dip2px(mContext, MARGIN_EDGE)
                : mScreenWidth - DisplayUtil.dip2px(mContext, MARGIN_EDGE);
        mMoveAnimator.start(moveDistance, mWmParams.y);
    }

    protected boolean isNearestLeft() {
        int middle = mScreenWidth / 2;
        // Compares the window's x against half the screen width, so an x exactly at the middle
        // counts as right.
        boolean isNearestLeft = mWmParams.x < middle;
        return isNearestLeft;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are screen-absolute and feed the new window position, while getX and
        // getY below are relative to this view.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                startTime = System.currentTimeMillis();
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float mMoveStartX = event.getX();
                float mMoveStartY = event.getY();
                // 如果移动量大于3才移动
                if (Math.abs(mTouchStartX - mMoveStartX) > 3
                        && Math.abs(mTouchStartY - mMoveStartY) > 3) {
                    mWmParams.x = (int) (x - mTouchStartX);
                    mWmParams.y = (int) (y - mTouchStartY);
                    mWindowManager.updateViewLayout(this, mWmParams);
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
                endTime = System.currentTimeMillis();
                // A press over 100 ms counts as a drag and snaps to the edge even if the finger
                // never moved; a shorter press counts as a tap and posts CHAT_RESIZE.
                if ((endTime - startTime) > 100) {
                    isclick = false;
                    moveToEdge();
                } else {
                    isclick = true;
                }
                if (isclick) {
                    RxBusHelper.post(BaseEvent.withType(EventConfig.Companion.getCHAT_RESIZE()));
                }
                break;


        }
        return true;
    }

    /*按偏移量移动悬浮窗*/
    private void move(float deltaX, float deltaY) {
        // Compound assignment to the int fields truncates the float deltas toward zero.
        mWmParams.x += deltaX;
        mWmParams.y += deltaY;
        mWindowManager.updateViewLayout(this, mWmParams);
    }

    public void setParams(WindowManager.LayoutParams wmParams) {
        this.mWmParams = wmParams;
    }


    

    public void setDragFlagViewVisibility(int shown) {
    }

    public void setDragFlagViewText(int ObtainNumber) {
    }

    /**
     * Reposts itself on the main looper every frame until 400 ms have passed since start.
     */
    protected class MoveAnimator implements Runnable {
        private long startingTime;
        private float destinationX;
        private float destinationY;
        private Handler handler = new Handler(Looper.getMainLooper());

        void start(float x, float y) {
            this.destinationX = x;
            this.destinationY = y;
            startingTime = System.currentTimeMillis();
            handler.post(this);
        }

        @Override
        public void run() {
            // Stops the animation once the view is detached, so updateViewLayout is never called
            // on a removed window.
            if (getRootView() == null || getRootView().getParent() == null) {
                return;
            }
            // Each frame covers a fraction of the remaining distance. Example: after 100 ms,
            // progress is 0.25, so x moving from 300 toward 48 shifts by -63 to 237. At 400 ms or
            // later, progress is 1, the window lands on the target, and no further frame is
            // posted.
            float progress = Math.min(1f, (float) (System.currentTimeMillis() - startingTime) / 400);
            float deltaX = (destinationX - mWmParams.x) * progress;
            float deltaY = (destinationY - mWmParams.y) * progress;
            move(deltaX, deltaY);

            if (progress < 1) {
                handler.post(this);
            }
        }

        private void stop() {
            handler.removeCallbacks(this);
        }
    }


}
