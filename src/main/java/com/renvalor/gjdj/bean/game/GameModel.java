/*
 * Wraps a list of games with a system time and converts to and from JSON through JsonUtils. It is
 * also Java-serializable.
 */
package com.renvalor.gjdj.bean.game;

import com.renvalor.gjdj.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameModel implements Serializable {
	private static final long serialVersionUID = -5948525568786527554L;
	/**
	 * Starts as an empty ArrayList, so getGameList returns a non-null list unless setGameList is
	 * given null.
	 */
	private List<GameItemModel> gameList = new ArrayList<GameItemModel>();
	private long systemTime;

	public List<GameItemModel> getGameList() {
		return gameList;
	}

	public void setGameList(List<GameItemModel> gameList) {
		this.gameList = gameList;
	}

	public long getSystemTime() {
		return systemTime;
	}

	public void setSystemTime(long systemTime) {
		this.systemTime = systemTime;
	}

	@Override
	public String toString() {
		return "GameModel [gameList=" + gameList + "]";
	}

	public String toJsonString() {
		return JsonUtils.toJson(this);
	}

	public static GameModel parseFromJson(String json) {
		return JsonUtils.fromJson(json, GameModel.class);
	}
}
