/*
 * Read-only bean for one row of the exchange order list, filled by parseFromJson. Besides the
 * order fields it shares with RedeemDetail, it carries the prize description and the gold spent.
 */
package com.renvalor.gjdj.bean;

import com.renvalor.gjdj.util.JsonUtils;

/**
 * One exchange order in the orders list. state is a CodeEnums.OrderStatus code.
 */
public class RedeemOrder {
    private String orderNum;// 订单号
    private long time;// 下单时间
    private String desc;// 奖品描述
    private long costGold;// 花费金豆
    private int num;// 数量
    /**
     * Field names are the JSON keys, so this must stay state even though RedeemDetail calls the
     * same value status.
     */
    private int state;// 订单状态
    private String changeCode;// 兑换码
    private long itemPrice;// 单价（元）
    private String itemImg;

    public String getOrderNum() {
        return orderNum;
    }

    public long getTime() {
        return time;
    }

    public String getDesc() {
        return desc;
    }

    public long getCostGold() {
        return costGold;
    }

    public int getNum() {
        return num;
    }

    public int getState() {
        return state;
    }

    public String getChangeCode() {
        return changeCode;
    }

    public long getItemPrice() {
        return itemPrice;
    }

    public String getItemImg() {
        return itemImg;
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    public static RedeemOrder parseFromJson(String json) {
        return JsonUtils.fromJson(json, RedeemOrder.class);
    }
}
