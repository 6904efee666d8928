// Stands in for TUIKit's MessageLayout: the RecyclerView of a chat's messages (avatar size in dp).
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageLayout extends RecyclerView {
    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    private int avatarRadius;
    private int[] avatarSize = {40, 40};
    private OnItemClickListener onItemClickListener;

    public MessageLayout(Context context) { this(context, null); }

    public MessageLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public MessageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public int getAvatarRadius() { return avatarRadius; }

    public void setAvatarRadius(int radius) { avatarRadius = radius; }

    public int[] getAvatarSize() { return avatarSize; }

    public void setAvatarSize(int[] size) { avatarSize = size; }

    public OnItemClickListener getOnItemClickListener() { return onItemClickListener; }

    public void setOnItemClickListener(OnItemClickListener listener) { onItemClickListener = listener; }

    @Override
    public MessageListAdapter getAdapter() { return (MessageListAdapter) super.getAdapter(); }
}
