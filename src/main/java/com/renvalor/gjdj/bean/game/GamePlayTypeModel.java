/*
 * Describes one play type of a game: its ids, title and description, the list of detail entries,
 * open and close times, state, top flag and display settings. It is a plain Java-serializable
 * holder with JSON conversion through JsonUtils, and it is the element type carried by
 * GameItemModel and GameOddsModel.
 */
package com.renvalor.gjdj.bean.game;

import com.renvalor.gjdj.util.JsonUtils;

import java.io.Serializable;
import java.util.List;

public class GamePlayTypeModel implements Serializable {
    private static final long serialVersionUID = 1336827479024606311L;
    private long gameId;
    private long playTypeId;
    private String typeTitle;// 投注项标题
    /**
     * Has no initializer, unlike the lists in GameModel and GameOddsModel, so it is null until
     * setPlayTypeDetailList runs.
     */
    private List<PlayTypeDetailModel> playTypeDetailList;
    private String typeDesc;
    /**
     * Set explicitly to 0, which is also the default a long field would get.
     */
    private long lastUpdateTime = 0l;
    /**
     * An int flag with no constants here, so any value passed to setIsTop is kept.
     */
    private int isTop;
    private long openTime;// 开盘时间
    /**
     * openTime and closeTime are separate longs, and nothing here checks that closeTime comes
     * after openTime.
     */
    private long closeTime;// 封盘时间
    private int state;
    private int displayCol;//表示该玩法的一行显示赔率个数
    private int dotCount; // 该玩法赔率的小数点个数

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    public List<PlayTypeDetailModel> getPlayTypeDetailList() {
        return playTypeDetailList;
    }

    public void setPlayTypeDetailList(List<PlayTypeDetailModel> playTypeDetailList) {
        this.playTypeDetailList = playTypeDetailList;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public long getPlayTypeId() {
        return playTypeId;
    }

    public void setPlayTypeId(long playTypeId) {
        this.playTypeId = playTypeId;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public long getOpenTime() {
        return openTime;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDisplayCol() {
        return displayCol;
    }

    public void setDisplayCol(int displayCol) {
        this.displayCol = displayCol;
    }

    public int getDotCount() {
        return dotCount;
    }

    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    public static GamePlayTypeModel parseFromJson(String json) {
        return JsonUtils.fromJson(json, GamePlayTypeModel.class);
    }

	/**
	 * A static accessor for the serialization id, so it returns the same constant for every
	 * instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
