/*
 * Mutable bean with a setter for every field, so it can be filled from a JSON reply through
 * parseFromJson or set field by field in code. toJsonString writes it back to JSON.
 */
package com.renvalor.gjdj.bean;

import com.renvalor.gjdj.util.JsonUtils;

/**
 * The details of one exchange order, as the exchange reply sends them or as built from a
 * RedeemOrder. status is a CodeEnums.OrderStatus code.
 */
public class RedeemDetail {
    private String orderNum;// 订单号
    private long time;// 下单时间
    private long itemPrice;// 单价（元）
    private int num;// 数量
    /**
     * Named status here but state in RedeemOrder; field names are the JSON keys, so copying
     * between the two is done by hand.
     */
    private int status;// 订单状态
    /**
     * The code the user presents to claim the prize, shown as received.
     */
    private String changeCode;// 兑换码
    private String itemImg;

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(long itemPrice) {
        this.itemPrice = itemPrice;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getChangeCode() {
        return changeCode;
    }

    public void setChangeCode(String changeCode) {
        this.changeCode = changeCode;
    }

    public String getItemImg() {
        return itemImg;
    }

    public void setItemImg(String itemImg) {
        this.itemImg = itemImg;
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    public static RedeemDetail parseFromJson(String json) {
        return JsonUtils.fromJson(json, RedeemDetail.class);
    }
}
