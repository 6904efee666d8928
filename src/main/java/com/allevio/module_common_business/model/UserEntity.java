package com.allevio.module_common_business.model;

import java.io.Serializable;
import java.util.List;

/**
 * A user as the server sends it (own profile, room members, seats, rankings). Kept in preferences
 * by UserInfoManager through Java serialization. An entity with no userCode is an empty seat.
 * Flags are 0/1 ints, except isFollowed, which is "0"/"1".
 */
public class UserEntity extends KaiBaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public int uid;
    public int userId;
    public String userCode;
    public String userName;
    public String userHeaderPic;
    public String userGender;
    public String userAge;
    public String userBirthday;
    public String userConstellation;
    public String userProvince;
    public String userCity;
    public String userAddress;
    public String userOccupation;
    public String userHobby;
    public String userMemo;
    public String userRadio;
    public String userSign;
    public String userLevelIcon;
    public String playerLevelIcon;
    public String seatFrame;
    public String textColor;
    public String abilityName;
    public String selfInviteCode;
    public List<String> picList;
    // 关注数/粉丝数/看过我的人数
    public String followers;
    public String fanCount;
    public String viewing;
    // 榜单数值
    public String value;
    public String isFollowed;
    public int isBlocked;
    public int isBanned;
    public int isManager;
    public int isGold;
    public int isPlayer;
    public int playerStatus;
    public int normalGuardStatus;
}
