package com.renvalor.gjdj.bean;

import com.renvalor.gjdj.util.JsonUtils;

/**
 * One prize that win gold can be exchanged for. gold is its cost in win gold, itemPrice its value
 * in yuan.
 */
public class ChargeItem {
    private int id;// 物品ID
    private String itemName;
    private String itemDesc;// 奖品介绍
    private String itemImg;
    /**
     * Price and cost are separate fields in separate units; neither is computed from the other
     * here.
     */
    private long itemPrice;// 价值（元）
    private long gold;// 兑换所需金豆

    public int getId() {
        return id;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public String getItemImg() {
        return itemImg;
    }

    public long getItemPrice() {
        return itemPrice;
    }

    public long getGold() {
        return gold;
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    public static ChargeItem parseFromJson(String json) {
        return JsonUtils.fromJson(json, ChargeItem.class);
    }
}
