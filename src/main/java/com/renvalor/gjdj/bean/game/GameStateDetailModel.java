package com.renvalor.gjdj.bean.game;

import com.renvalor.gjdj.util.JsonUtils;

import java.io.Serializable;

/**
 * The state of one game or play type, keyed by its gameId or playTypeId.
 */
public class GameStateDetailModel implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -6806337204936592741L;
	private long id;
	/**
	 * The caller knows whether id is a game or a play type; the model does not record which.
	 */
	private int state;

	public long getId() {
		return id;
	}

	public int getState() {
		return state;
	}

	public String toJsonString() {
		return JsonUtils.toJson(this);
	}

	public static GameStateDetailModel parseFromJson(String json) {
		return JsonUtils.fromJson(json, GameStateDetailModel.class);
	}
}
