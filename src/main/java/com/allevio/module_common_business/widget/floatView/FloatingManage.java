/*
 * Manages one FloatView per activity, inside the activity's content frame. view() creates it on
 * first use. The builder-style calls return this so they can be chained. add attaches the view
 * once; remove detaches it but keeps it, so a later add reuses the same view with its room info.
 */
package com.allevio.module_common_business.widget.floatView;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dratavia.platform.eventbus.RxBusHelper;
import com.dratavia.platform.eventbus.entities.BaseEvent;
import com.allevio.module_common_business.config.EventConfig;
import com.allevio.module_common_business.widget.floatView.listener.IFloatingView;

import java.util.HashMap;

/**
 * Keeps a FloatView of the minimised room in the activity's content; tapping it hides it and
 * reopens the room (CHAT_RESIZE).
 */
public class FloatingManage implements IFloatingView {
    private final Activity activity;
    private FloatView view;

    public FloatingManage(Activity activity) {
        this.activity = activity;
    }

    /**
     * Built once; the tap listener hides the card and posts CHAT_RESIZE.
     */
    private FloatView view() {
        if (view == null) {
            view = new FloatView(activity);
            view.setFloatClickListener(v -> {
                v.setVisibility(View.GONE);
                RxBusHelper.post(BaseEvent.withType(EventConfig.Companion.getCHAT_RESIZE()));
            });
        }
        return view;
    }

    public FloatingManage setRoomInfo(HashMap<String, Object> roomInfo) {
        view().setRoomInfo(roomInfo);
        return this;
    }

    @Override
    public FloatingManage icon(int resource) {
        view().setIcon(resource);
        return this;
    }

    @Override
    public FloatingManage toast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        return this;
    }

    /**
     * Puts the view at the lower right of the page, if it is not there yet.
     */
    @Override
    public FloatingManage add() {
        FloatView floatView = view();
        // Adding a view that already has a parent would throw, so it is added only when detached.
        if (floatView.getParent() == null) {
            int margin = (int) (16 * activity.getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM);
            // The bottom margin is five times the others: at density 2 the sides get 32 px and the
            // bottom 160.
            lp.setMargins(margin, margin, margin, margin * 5);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(floatView, lp);
        }
        return this;
    }

    @Override
    public FloatingManage remove() {
        // The view is detached but kept.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return this;
    }

    /**
     * Shows the view, adding it first if needed.
     */
    @Override
    public FloatingManage visibility() {
        // add runs view() first, so view is not null on the next line.
        add();
        view.setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    public FloatView getView() {
        // Null until some call has created the view.
        return view;
    }
}
