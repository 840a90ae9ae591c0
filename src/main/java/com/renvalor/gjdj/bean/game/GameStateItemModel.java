/*
 * Pairs one GameStateDetailModel with a list of GameStateDetailModel entries. It is
 * Java-serializable and has no JSON helpers of its own.
 */
package com.renvalor.gjdj.bean.game;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameStateItemModel implements Serializable {
	private static final long serialVersionUID = 4281252625843519220L;
	private GameStateDetailModel gameState;
	/**
	 * Starts empty, while gameState starts null until setGameState runs.
	 */
	private List<GameStateDetailModel> playTypeStateList = new ArrayList<GameStateDetailModel>();

	public GameStateDetailModel getGameState() {
		return gameState;
	}

	public void setGameState(GameStateDetailModel gameState) {
		this.gameState = gameState;
	}

	public List<GameStateDetailModel> getPlayTypeStateList() {
		return playTypeStateList;
	}

	public void setPlayTypeStateList(List<GameStateDetailModel> playTypeStateList) {
		this.playTypeStateList = playTypeStateList;
	}
}
