/*
 * Read-only, Serializable bean for one side of a match, parsed from JSON and written back by
 * toJsonString.
 */
package com.renvalor.gjdj.bean.game;

import com.renvalor.gjdj.util.JsonUtils;

import java.io.Serializable;

/**
 * One side of a match: its name and logo.
 */
public class TeamInfoModel implements Serializable {
	private static final long serialVersionUID = -3264708510935218245L;
	private String teamName;
	private String teamImg;

	public String getTeamName() {
		return teamName;
	}

	public String getTeamImg() {
		return teamImg;
	}

	public String toJsonString() {
		return JsonUtils.toJson(this);
	}

	public static TeamInfoModel parseFromJson(String json) {
		return JsonUtils.fromJson(json, TeamInfoModel.class);
	}
}
