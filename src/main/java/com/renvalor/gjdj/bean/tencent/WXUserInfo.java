package com.renvalor.gjdj.bean.tencent;

import com.renvalor.gjdj.util.JsonUtils;

/**
 * The WeChat user info; only the union id, which the server logs in with, is kept.
 */
public class WXUserInfo {
    /**
     * The JSON is matched by field name, so renaming this leaves it null after parsing.
     */
    private String unionid;

    public String getUnionid() {
        return unionid;
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    public static WXUserInfo parseFromJson(String json) {
        return JsonUtils.fromJson(json, WXUserInfo.class);
    }
}
