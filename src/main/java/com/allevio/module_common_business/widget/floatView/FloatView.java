/*
 * The room card inside a page, built on the draggable FloatRootView. The constructor inflates the
 * card and wires the close button, which hides the card and posts CHAT_CLOSE_ROOM on the event
 * bus. setRoomInfo loads the round cover with Glide and sets the title; setIcon replaces the cover
 * with a resource.
 */
package com.allevio.module_common_business.widget.floatView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dratavia.platform.eventbus.RxBusHelper;
import com.dratavia.platform.eventbus.entities.BaseEvent;
import com.allevio.module_common_business.R;
import com.allevio.module_common_business.config.EventConfig;

import java.util.Map;

/**
 * The in-page floating room card: cover and title of the minimised room and a close button, which
 * hides the card and closes the room.
 */
public class FloatView extends FloatRootView {
    private final ImageView imgCover;
    private final TextView txtTitle;

    public FloatView(Context context) {
        super(context);
        // Inflated into this view itself, so the card's views are its children.
        LayoutInflater.from(context).inflate(R.layout.view_floating, this);
        imgCover = findViewById(R.id.img_room_cover);
        txtTitle = findViewById(R.id.txt_room_title);
        findViewById(R.id.img_float_close).setOnClickListener(v -> {
            setVisibility(View.GONE);
            RxBusHelper.post(BaseEvent.withType(EventConfig.Companion.getCHAT_CLOSE_ROOM()));
        });
    }

    /**
     * Reads "cover" and "title".
     */
    public void setRoomInfo(Map<?, ?> roomInfo) {
        // circleCrop makes the cover round.
        Glide.with(getContext()).load(roomInfo.get("cover")).apply(new RequestOptions().circleCrop()).into(imgCover);
        Object title = roomInfo.get("title");
        // A missing title shows as empty text rather than "null".
        txtTitle.setText(title == null ? "" : title.toString());
    }

    public void setIcon(int resource) {
        imgCover.setImageResource(resource);
    }
}
