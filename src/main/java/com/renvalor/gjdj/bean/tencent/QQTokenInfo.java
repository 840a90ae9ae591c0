package com.renvalor.gjdj.bean.tencent;

import com.renvalor.gjdj.util.JsonUtils;

/**
 * The QQ login result; the names are the ones the QQ SDK uses.
 */
public class QQTokenInfo {
    /**
     * Only openid is declared, so it is the only value kept from the result.
     */
    private String openid;

    public String getOpenid() {
        return openid;
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    public static QQTokenInfo parseFromJson(String json) {
        return JsonUtils.fromJson(json, QQTokenInfo.class);
    }
}
