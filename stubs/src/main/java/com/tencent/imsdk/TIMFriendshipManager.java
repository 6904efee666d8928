// Stands in for the Tencent IM SDK's TIMFriendshipManager (the logged-in user's profile).
package com.tencent.imsdk;

import java.util.HashMap;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() { return INSTANCE; }

    /** Keys are profile tags such as Tag_Profile_IM_Nick or Tag_Profile_IM_Image. */
    public void modifySelfProfile(HashMap<String, Object> profile, TIMCallBack cb) { ImServer.modifyProfile(profile, cb); }
}
