// Stands in for TUIKit's ChatLayout: a conversation's MessageLayout over an InputLayout, showing its
// stored and arriving messages and sending through the Tencent IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import java.util.List;

public class ChatLayout extends LinearLayout {
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private TIMConversation conversation;
    private final TIMMessageListener listener = this::onNewMessages;

    public ChatLayout(Context context) { this(context, null); }

    public ChatLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public ChatLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        messageLayout = new MessageLayout(context);
        inputLayout = new InputLayout(context, this);
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setChatInfo(ChatInfo info) {
        conversation = TIMManager.getInstance().getConversation(info.getType(), info.getId());
        load();
    }

    /** Sets up the message list and starts listening for the conversation's messages. */
    public void initDefault() {
        if (messageLayout.getAdapter() == null) messageLayout.setAdapter(MessageListAdapter.create());
        TIMManager.getInstance().addMessageListener(listener);
        load();
    }

    public InputLayout getInputLayout() { return inputLayout; }

    public MessageLayout getMessageLayout() { return messageLayout; }

    /**
     * The retry flag is ignored in this stub, unlike TUIKit, where a retry resends a message
     * already in the list rather than adding it as a new one.
     */
    public void sendMessage(MessageInfo info, boolean retry) {
        if (conversation == null) return;
        conversation.sendMessage(info.getTIMMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) { ToastUtil.toastShortMessage("发送失败: " + desc); }

            @Override
            public void onSuccess(TIMMessage m) {
                if (messageLayout.getAdapter() != null) messageLayout.getAdapter().addMessage(info);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TIMManager.getInstance().removeMessageListener(listener);
    }

    private boolean onNewMessages(List<TIMMessage> msgs) {
        for (TIMMessage m : msgs) {
            if (conversation != null && conversation.equals(m.getConversation()) && messageLayout.getAdapter() != null) {
                messageLayout.getAdapter().addMessage(new MessageInfo(m));
            }
        }
        return false;
    }

    private void load() {
        MessageListAdapter adapter = messageLayout.getAdapter();
        if (conversation == null || adapter == null || adapter.getItemCount() > 0) return;
        conversation.getMessage(50, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {}

            @Override
            public void onSuccess(List<TIMMessage> msgs) {
                for (int i = msgs.size() - 1; i >= 0; i--) adapter.addMessage(new MessageInfo(msgs.get(i)));
            }
        });
    }
}
