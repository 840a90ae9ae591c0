package com.renvalor.gjdj.bean;

import com.renvalor.gjdj.util.JsonUtils;

/**
 * The logged-in user as the server sends it. gold is the betting balance and winGold the winnings
 * that can be exchanged.
 */
public class User {
    private long userId;
    private String nickName;
    private long gold;// 金豆
    private long winGold;// 赢取的金豆
    private String inviteCode;// 邀请码

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getGold() {
        return gold;
    }

    /**
     * gold, winGold and nickName have setters so the cached user can be updated. userId and
     * inviteCode come only from the server.
     */
    public void setGold(long gold) {
        this.gold = gold;
    }

    public long getWinGold() {
        return winGold;
    }

    public void setWinGold(long winGold) {
        this.winGold = winGold;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    public static User parseFromJson(String json) {
        return JsonUtils.fromJson(json, User.class);
    }
}
