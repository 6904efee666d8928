// Stands in for the Tencent IM SDK's TIMMessage: a list of elements with its sender and conversation.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    String sender;
    TIMConversation conversation;

    /** 0 when added; 1 for a null element. */
    public int addElement(TIMElem elem) {
        if (elem == null) return 1;
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) { return i >= 0 && i < elems.size() ? elems.get(i) : null; }

    public int getElementCount() { return elems.size(); }

    public String getSender() { return sender; }

    public TIMConversation getConversation() { return conversation; }

    public boolean isSelf() { return sender != null && sender.equals(ImServer.user); }

    TIMMessage copy(String from, TIMConversation conv) {
        TIMMessage m = new TIMMessage();
        m.elems.addAll(elems);
        m.sender = from;
        m.conversation = conv;
        return m;
    }
}
