// Stands in for TUIKit's message list adapter: one row per message (avatar, then text or what the
// custom drawer adds; own messages on the right). ChatLayout takes the subclass an app names in
// META-INF/services/com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.imsdk.ImServer;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.tim.uikit.component.face.FaceManager;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.Holder> {
    private final List<MessageInfo> items = new ArrayList<>();
    private IOnCustomMessageDrawListener customDraw;
    private MessageLayout layout;

    public static MessageListAdapter create() {
        for (MessageListAdapter a : ServiceLoader.load(MessageListAdapter.class, MessageListAdapter.class.getClassLoader())) return a;
        return new MessageListAdapter();
    }

    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener listener) { customDraw = listener; }

    public void addMessage(MessageInfo info) {
        items.add(info);
        notifyItemInserted(items.size() - 1);
        if (layout != null) layout.scrollToPosition(items.size() - 1);
    }

    public MessageInfo getItem(int position) { return items.get(position); }

    @Override
    public int getItemCount() { return items.size(); }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) { layout = (MessageLayout) view; }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) { return new Holder(new LinearLayout(parent.getContext())); }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        MessageInfo info = items.get(position);
        TIMMessage m = info.getTIMMessage();
        float dp = h.row.getResources().getDisplayMetrics().density;
        int[] size = layout == null ? new int[]{40, 40} : layout.getAvatarSize();
        int radius = (int) ((layout == null ? 0 : layout.getAvatarRadius()) * dp);
        h.row.removeAllViews();
        h.row.setGravity(info.isSelf() ? Gravity.END : Gravity.START);
        h.content.removeAllViews();
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(info.isSelf() ? Color.rgb(66, 133, 244) : Color.GRAY);
        shape.setCornerRadius(radius);
        h.avatar.setImageDrawable(shape);
        Object url = ImServer.profile(m.getSender()).get("Tag_Profile_IM_Image");
        if (url != null) {
            RequestOptions options = radius > 0 ? RequestOptions.bitmapTransform(new RoundedCorners(radius)) : new RequestOptions();
            Glide.with(h.avatar).load(url.toString()).apply(options.placeholder(shape)).into(h.avatar);
        }
        TIMElem first = m.getElement(0);
        if (first instanceof TIMCustomElem && customDraw != null) customDraw.onDraw(h, info);
        else h.addMessageContentView(text(h, m));
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams((int) (size[0] * dp), (int) (size[1] * dp));
        h.row.addView(info.isSelf() ? h.content : h.avatar, info.isSelf() ? new LinearLayout.LayoutParams(-2, -2) : avatarParams);
        h.row.addView(info.isSelf() ? h.avatar : h.content, info.isSelf() ? avatarParams : new LinearLayout.LayoutParams(-2, -2));
        MessageLayout.OnItemClickListener click = layout == null ? null : layout.getOnItemClickListener();
        h.avatar.setOnClickListener(v -> { if (click != null) click.onUserIconClick(v, h.getAdapterPosition(), info); });
        h.content.setOnLongClickListener(v -> {
            if (click != null) click.onMessageLongClick(v, h.getAdapterPosition(), info);
            return click != null;
        });
    }

    /**
     * Unlike TUIKit's adapter, which gives image, sound, video and file messages views of their
     * own, this stub joins all elements into one TextView, showing each one that is not text or a
     * face as the fixed label [自定义消息].
     */
    private static View text(Holder h, TIMMessage m) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m.getElementCount(); i++) {
            TIMElem e = m.getElement(i);
            if (e instanceof TIMTextElem) sb.append(((TIMTextElem) e).getText());
            else if (e instanceof TIMFaceElem) sb.append("[").append(new String(((TIMFaceElem) e).getData())).append("]");
            else sb.append("[自定义消息]");
        }
        TextView t = new TextView(h.row.getContext());
        t.setPadding(16, 8, 16, 8);
        FaceManager.handlerEmojiText(t, sb.toString(), false);
        return t;
    }

    public static class Holder extends RecyclerView.ViewHolder implements ICustomMessageViewGroup {
        final LinearLayout row;
        final ImageView avatar;
        final FrameLayout content;

        Holder(LinearLayout row) {
            super(row);
            this.row = row;
            row.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            avatar = new ImageView(row.getContext());
            content = new FrameLayout(row.getContext());
        }

        @Override
        public void addMessageContentView(View view) { content.addView(view); }
    }
}
