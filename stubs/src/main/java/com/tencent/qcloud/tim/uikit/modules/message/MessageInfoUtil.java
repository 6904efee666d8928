// Stands in for TUIKit's MessageInfoUtil: builds the messages the chat views send.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import java.nio.charset.StandardCharsets;

public class MessageInfoUtil {
    public static MessageInfo buildTextMessage(String text) {
        TIMTextElem e = new TIMTextElem();
        e.setText(text);
        return of(e);
    }

    public static MessageInfo buildCustomMessage(String data) {
        TIMCustomElem e = new TIMCustomElem();
        e.setData(data.getBytes(StandardCharsets.UTF_8));
        return of(e);
    }

    /** A face of custom group groupId, named faceName. */
    public static MessageInfo buildCustomFaceMessage(int groupId, String faceName) {
        TIMFaceElem e = new TIMFaceElem();
        e.setIndex(groupId);
        e.setData(faceName.getBytes(StandardCharsets.UTF_8));
        return of(e);
    }

    private static MessageInfo of(TIMElem e) {
        TIMMessage m = new TIMMessage();
        m.addElement(e);
        // Only the TIMMessage is kept here, while TUIKit's builders also set the sender, time,
        // type and self flag.
        return new MessageInfo(m);
    }
}
