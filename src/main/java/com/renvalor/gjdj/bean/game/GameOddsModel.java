/*
 * Bundles a system time with a list of play-type odds models, and converts to and from JSON
 * through JsonUtils.
 */
package com.renvalor.gjdj.bean.game;

import com.renvalor.gjdj.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameOddsModel implements Serializable {
	private static final long serialVersionUID = 5814371554891085314L;
	private long systemTime;
	/**
	 * Begins as an empty ArrayList, so getList is non-null unless setList is passed null.
	 */
	private List<GamePlayTypeModel> list = new ArrayList<GamePlayTypeModel>();

	public long getSystemTime() {
		return systemTime;
	}

	public void setSystemTime(long systemTime) {
		this.systemTime = systemTime;
	}

	public List<GamePlayTypeModel> getList() {
		return list;
	}

	public void setList(List<GamePlayTypeModel> list) {
		this.list = list;
	}

	public String toJsonString() {
		return JsonUtils.toJson(this);
	}

	public static GameOddsModel parseFromJson(String json) {
		return JsonUtils.fromJson(json, GameOddsModel.class);
	}
}
