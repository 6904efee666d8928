// Stands in for TUIKit's InputLayout: a text box, a send button and the "more" button, sending
// through its ChatLayout. The stand-in has no capture, file, photo or video actions to disable.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

public class InputLayout extends LinearLayout {
    private final Button more;

    public InputLayout(Context context, ChatLayout chat) {
        super(context);
        EditText input = new EditText(context);
        more = new Button(context);
        more.setText("+");
        more.setVisibility(GONE);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString();
            if (text.trim().isEmpty()) return;
            chat.sendMessage(MessageInfoUtil.buildTextMessage(text), false);
            input.setText("");
        });
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(more);
        addView(send);
    }

    public void disableCaptureAction(boolean disable) {}

    public void disableSendFileAction(boolean disable) {}

    public void disableSendPhotoAction(boolean disable) {}

    public void disableVideoRecordAction(boolean disable) {}

    /** Shows the "more" button, handled by listener. */
    public void replaceMoreInput(OnClickListener listener) {
        more.setOnClickListener(listener);
        more.setVisibility(listener == null ? GONE : VISIBLE);
    }
}
