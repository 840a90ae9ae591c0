/*
 * Describes one game in a listing: its id, two team models, title, start time, state, the play
 * types offered and their count, a menu image, and one play type singled out as the main one. It
 * is Java-serializable with no JSON helpers of its own, and it is the element type of GameModel's
 * gameList.
 */
package com.renvalor.gjdj.bean.game;

import java.io.Serializable;
import java.util.List;

public class GameItemModel implements Serializable {
	private static final long serialVersionUID = 6567429473392466703L;
	private long gameId;
	private TeamInfoModel teamA;
	private TeamInfoModel teamB;
	private String gameTitle;
	private long playTime;
	private int state;
	private List<GamePlayTypeModel> playTypeList;
	private String menuImg;
	/**
	 * Stored apart from playTypeList, so it is not recomputed from that list's size when the list
	 * changes.
	 */
	private int playTypeNum;
	/**
	 * Held as its own reference, and nothing here checks that it is one of the entries in
	 * playTypeList.
	 */
	private GamePlayTypeModel mainPlayType;// 主要玩法

	public long getGameId() {
		return gameId;
	}

	public void setGameId(long gameId) {
		this.gameId = gameId;
	}

	public TeamInfoModel getTeamA() {
		return teamA;
	}

	public void setTeamA(TeamInfoModel teamA) {
		this.teamA = teamA;
	}

	public TeamInfoModel getTeamB() {
		return teamB;
	}

	public void setTeamB(TeamInfoModel teamB) {
		this.teamB = teamB;
	}

	public String getGameTitle() {
		return gameTitle;
	}

	public void setGameTitle(String gameTitle) {
		this.gameTitle = gameTitle;
	}

	public long getPlayTime() {
		return playTime;
	}

	public void setPlayTime(long playTime) {
		this.playTime = playTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public List<GamePlayTypeModel> getPlayTypeList() {
		return playTypeList;
	}

	public void setPlayTypeList(List<GamePlayTypeModel> playTypeList) {
		this.playTypeList = playTypeList;
	}

	public String getMenuImg() {
		return menuImg;
	}

	public void setMenuImg(String menuImg) {
		this.menuImg = menuImg;
	}

	public int getPlayTypeNum() {
		return playTypeNum;
	}

	public void setPlayTypeNum(int playTypeNum) {
		this.playTypeNum = playTypeNum;
	}

	public GamePlayTypeModel getMainPlayType() {
		return mainPlayType;
	}

	public void setMainPlayType(GamePlayTypeModel mainPlayType) {
		this.mainPlayType = mainPlayType;
	}

	@Override
	public String toString() {
		return "GameItemModel [teamA=" + teamA + ", teamB=" + teamB + ", gameTitle=" + gameTitle + ", playTime=" + playTime + ", state=" + state + ", playTypeList=" + playTypeList + "]";
	}

}
