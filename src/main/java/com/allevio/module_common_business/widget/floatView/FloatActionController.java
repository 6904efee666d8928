/*
 * Owns one system overlay window holding a FloatLayout. startMonkServer builds the window params
 * and layout once, replays any stored room info and adds the view hidden; show and hide only
 * change visibility; stopMonkServer removes it and drops the layout, so start can add it again.
 * roomInfo outlives the window, so info set before start or after stop reaches the next layout.
 */
package com.allevio.module_common_business.widget.floatView;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.allevio.module_common_business.widget.floatView.view.FloatLayout;

import java.util.HashMap;

/**
 * The system float window (a FloatLayout over every app) for a minimised room. startMonkServer
 * adds it hidden, show/hide toggle it, stopMonkServer removes it; it needs the overlay permission.
 */
public class FloatActionController {
    /**
     * One shared instance; its state lives as long as the process.
     */
    private static final FloatActionController INSTANCE = new FloatActionController();
    /**
     * Whether the window has not been shown for a room yet.
     */
    public boolean isFirst = true;
    private WindowManager windowManager;
    private FloatLayout floatLayout;
    private HashMap<?, ?> roomInfo;

    public static FloatActionController getInstance() {
        return INSTANCE;
    }

    public void startMonkServer(Context context) {
        // A second start is ignored, so at most one window is added.
        if (floatLayout != null) {
            return;
        }
        // The window outlives any one activity, so it is built from the application context.
        Context app = context.getApplicationContext();
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.TOP;
        // Starts MARGIN_EDGE dp from the left and a third of the way down the screen.
        params.x = (int) (FloatLayout.MARGIN_EDGE * app.getResources().getDisplayMetrics().density);
        params.y = app.getResources().getDisplayMetrics().heightPixels / 3;
        floatLayout = new FloatLayout(app);
        // The layout gets the same params object that is passed to addView below.
        floatLayout.setParams(params);
        floatLayout.setVisibility(View.GONE);
        // Room info stored before the window existed is applied to the new layout.
        if (roomInfo != null) {
            setRoomInfo(roomInfo);
        }
        windowManager.addView(floatLayout, params);
    }

    public void stopMonkServer(Context context) {
        if (floatLayout != null) {
            // After removal the field is cleared so calls such as show become no-ops until the
            // next start.
            windowManager.removeViewImmediate(floatLayout);
            floatLayout = null;
        }
    }

    public void show() {
        if (floatLayout != null) {
            floatLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (floatLayout != null) {
            floatLayout.setVisibility(View.GONE);
        }
    }

    public HashMap<?, ?> getRoomInfo() {
        return roomInfo;
    }

    /**
     * The room shown: "cover" and "title" (see FloatLayout.setRoomInfo).
     */
    @SuppressWarnings("unchecked")
    public void setRoomInfo(HashMap<?, ?> roomInfo) {
        this.roomInfo = roomInfo;
        // The cast is unchecked; the map is passed on as String keys to Object values.
        if (floatLayout != null) {
            floatLayout.setRoomInfo((HashMap<String, Object>) roomInfo);
        }
    }

    public void setObtainNumber(int number) {
        if (floatLayout != null) {
            floatLayout.setDragFlagViewText(number);
        }
    }
}
