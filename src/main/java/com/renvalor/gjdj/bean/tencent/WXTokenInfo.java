package com.renvalor.gjdj.bean.tencent;

import com.renvalor.gjdj.util.JsonUtils;

/**
 * The WeChat access token for a login code; the underscore names are WeChat's own.
 */
public class WXTokenInfo {
    /**
     * The JSON is matched by field name, so renaming either field leaves it null after parsing.
     */
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    public static WXTokenInfo parseFromJson(String json) {
        return JsonUtils.fromJson(json, WXTokenInfo.class);
    }
}
