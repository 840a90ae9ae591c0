/*
 * Holds a list of GameStateItemModel entries and converts to and from JSON through JsonUtils.
 */
package com.renvalor.gjdj.bean.game;

import com.renvalor.gjdj.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameStateModel implements Serializable {
	private static final long serialVersionUID = 4281252625843519220L;
	/**
	 * Begins as an empty ArrayList, so getStateList is non-null unless setStateList receives null.
	 */
	private List<GameStateItemModel> stateList = new ArrayList<GameStateItemModel>();

	public List<GameStateItemModel> getStateList() {
		return stateList;
	}

	public void setStateList(List<GameStateItemModel> stateList) {
		this.stateList = stateList;
	}

	public String toJsonString() {
		return JsonUtils.toJson(this);
	}

	public static GameStateModel parseFromJson(String json) {
		return JsonUtils.fromJson(json, GameStateModel.class);
	}
}
