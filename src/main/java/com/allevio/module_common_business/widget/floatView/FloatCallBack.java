package com.allevio.module_common_business.widget.floatView;

import java.util.HashMap;

public interface FloatCallBack {
    /**
     * add obtainNumber : increase the obtainNumber
     */
    void addObtainNumer();
    /**
     * set obtainNumber : set the obtainNumber
     */
    void setObtainNumber(int val);
    /**
     * guideUser
     */
    void guideUser(int type);
    /**
     * hide
     */
    void hide();
    /**
     * show
     */
    void show();
    /**
     * roomInfo maps string keys to loosely typed values, so implementers must cast each entry
     * themselves.
     */
    void setRoomInfo(HashMap<String,Object> roomInfo);



}
