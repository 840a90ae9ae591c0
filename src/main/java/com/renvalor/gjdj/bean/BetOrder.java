/*
 * Carries one bet order as plain mutable state: identity and owner, stake, odds, expected and
 * settled earnings, status, timestamps and display text for the game and its teams. Values are
 * only stored and returned. No setter validates its input or derives another field, and
 * toJsonString and parseFromJson move the whole object to and from a JSON string through
 * JsonUtils.
 */
package com.renvalor.gjdj.bean;

import com.renvalor.gjdj.util.JsonUtils;

public class BetOrder {
	private long id;
	private String orderNum;// 订单号
	private long userId;// 用户ID
	/**
	 * ctime, playTime and htime are plain longs, and this class fixes no unit for them.
	 */
	private long ctime;// 下单时间
	private int betAmount;// 下注金额
	/**
	 * Kept as a double at full precision. dotCount records how many decimal places the odds use,
	 * but nothing in this class rounds betRate to that count.
	 */
	private double betRate;// 下注赔率
	/**
	 * Stored as given and not computed from betAmount and betRate, so changing either of those
	 * leaves this value as it was. It is a double, while realEarning is an int.
	 */
	private double expectedEarning;// 预期收益
	private String gameTitle;
	private long playTime;// 比赛时间
	private String typeDesc;// 玩法描述
	private String detailName;// 实际下注
	private long htime;// 开奖时间
	private int winResult;// 开奖结果
	private int realEarning;// 实际收益
	/**
	 * State codes are plain ints with no constants or checks here, so any value passed to setState
	 * is kept.
	 */
	private int state;// 订单状态
	private int dotCount;// 赔率小数点
	private String teamAName;
	private String teamBName;


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public int getBetAmount() {
		return betAmount;
	}

	public void setBetAmount(int betAmount) {
		this.betAmount = betAmount;
	}

	public double getBetRate() {
		return betRate;
	}

	public void setBetRate(double betRate) {
		this.betRate = betRate;
	}

	public double getExpectedEarning() {
		return expectedEarning;
	}

	public void setExpectedEarning(double expectedEarning) {
		this.expectedEarning = expectedEarning;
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

	public String getTypeDesc() {
		return typeDesc;
	}

	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}

	public String getDetailName() {
		return detailName;
	}

	public void setDetailName(String detailName) {
		this.detailName = detailName;
	}

	public long getHtime() {
		return htime;
	}

	public void setHtime(long htime) {
		this.htime = htime;
	}

	public int getWinResult() {
		return winResult;
	}

	public void setWinResult(int winResult) {
		this.winResult = winResult;
	}

	public int getRealEarning() {
		return realEarning;
	}

	public void setRealEarning(int realEarning) {
		this.realEarning = realEarning;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getDotCount() {
		return dotCount;
	}

	public void setDotCount(int dotCount) {
		this.dotCount = dotCount;
	}

	public String getTeamAName() {
		return teamAName;
	}

	public void setTeamAName(String teamAName) {
		this.teamAName = teamAName;
	}

	public String getTeamBName() {
		return teamBName;
	}

	public void setTeamBName(String teamBName) {
		this.teamBName = teamBName;
	}

	public String toJsonString() {
		return JsonUtils.toJson(this);
	}

	public static BetOrder parseFromJson(String json) {
		return JsonUtils.fromJson(json, BetOrder.class);
	}
}
