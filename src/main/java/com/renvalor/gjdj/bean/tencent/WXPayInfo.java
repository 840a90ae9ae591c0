/*
 * Read-only bean parsed from the server's pay reply, with each getter returning one field
 * unchanged. The sign is computed over the other fields, so they must be passed on exactly as
 * received.
 */
package com.renvalor.gjdj.bean.tencent;

import com.renvalor.gjdj.util.JsonUtils;

/**
 * The signed order the server makes for a native WeChat payment, copied into the SDK's PayReq.
 */
public class WXPayInfo {
    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    /**
     * Named packageValue because package is a Java keyword; the JSON key must match this name.
     */
    private String packageValue;
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    public static WXPayInfo parseFromJson(String json) {
        return JsonUtils.fromJson(json, WXPayInfo.class);
    }
}
