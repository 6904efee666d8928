// Stands in for RewardLayout (com.zhangyf.gift.bean.GiftIdentify).
package com.zhangyf.gift.bean;

/** An item RewardLayout can show; ordered by latest refresh time, oldest first. */
public interface GiftIdentify extends Comparable<GiftIdentify> {
    int getTheGiftId();

    void setTheGiftId(int gid);

    int getTheUserId();

    void setTheUserId(int uid);

    int getTheGiftCount();

    void setTheGiftCount(int count);

    int getTheSendGiftSize();

    void setTheSendGiftSize(int size);

    int getTheCurrentIndex();

    void setTheCurrentIndex(int index);

    /** How long, in ms, the item stays after its latest refresh. */
    long getTheGiftStay();

    void setTheGiftStay(long stay);

    long getTheLatestRefreshTime();

    void setTheLatestRefreshTime(long time);
}
