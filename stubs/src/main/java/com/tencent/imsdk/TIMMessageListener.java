// Stands in for the Tencent IM SDK's TIMMessageListener: returning true ends the listener chain.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
