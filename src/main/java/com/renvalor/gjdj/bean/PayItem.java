/*
 * Describes one purchasable item with an id, a description, a price and the amount of gold it
 * converts to, and converts to and from JSON through JsonUtils.
 */
package com.renvalor.gjdj.bean;

import com.renvalor.gjdj.util.JsonUtils;

public class PayItem {
	private int itemId;// 物品ID
	private String itemDesc;// 商品描述
	/**
	 * price and gold are independent longs, and nothing here derives one from the other.
	 */
	private long price;
	private long gold;// 可以兑换的游戏币
	
	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public String getItemDesc() {
		return itemDesc;
	}
	public void setItemDesc(String itemDesc) {
		this.itemDesc = itemDesc;
	}
	public long getPrice() {
		return price;
	}
	public void setPrice(long price) {
		this.price = price;
	}
	public long getGold() {
		return gold;
	}
	public void setGold(long gold) {
		this.gold = gold;
	}

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    public static PayItem parseFromJson(String json) {
        return JsonUtils.fromJson(json, PayItem.class);
    }
}
