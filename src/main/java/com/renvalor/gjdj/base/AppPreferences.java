/*
 * Keeps app-wide settings and login state in the private "app_info" SharedPreferences file,
 * reached through one shared instance created on first use. The auth token, system parameters and
 * user are also held in memory fields. The token and parameters are loaded from preferences on
 * first read and then cached, while the user is kept only in memory. Writers such as saveToken
 * update both the file and the cache, so later reads skip the file. Most other settings are plain
 * key/value pairs with a fixed default when the key is absent.
 */
package com.renvalor.gjdj.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvalor.gjdj.bean.SystemParams;
import com.renvalor.gjdj.bean.User;
import com.renvalor.gjdj.config.AppConfig;
import com.renvalor.gjdj.constant.CodeEnums;
import com.renvalor.gjdj.util.StringUtils;

public class AppPreferences {
    private static AppPreferences instance;

    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    private SharedPreferences prefs;

    /**
     * Built on first use from the context held by ActivityStackManager, so that context must exist
     * before any preference is read or written.
     */
    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = ActivityStackManager.getInstance().getContext().getSharedPreferences("app_info", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private TokenInfo authToken;

    /**
     * 存储AuthToken
     */
    public void saveToken(String token, String tokenType) {
        // Both parts must be non-empty. Otherwise both keys are overwritten with "" rather than
        // removed, and isLoggedIn(true) still reads that as logged out because the values are
        // empty.
        if (StringUtils.isNotEmpty(token) && StringUtils.isNotEmpty(tokenType)) {
            getPrefs().edit().putString("token", token).apply();
            getPrefs().edit().putString("token_type", tokenType).apply();
            authToken = new TokenInfo();
            authToken.setToken(token);
            authToken.setTokenType(tokenType);
        } else {
            getPrefs().edit().putString("token", "").apply();
            getPrefs().edit().putString("token_type", "").apply();
            authToken = null;
        }
    }

    /**
     * With check true the stored keys decide, e.g. token "abc" with type "" gives false. With
     * check false only the in-memory authToken decides, and it stays null after a restart until
     * getAuthToken or saveToken fills it.
     */
    public boolean isLoggedIn(boolean check) {
        if (check) {
            if (getPrefs().contains("token") && getPrefs().contains("token_type")) {
                return StringUtils.isNotEmpty(getPrefs().getString("token", "")) &&
                        StringUtils.isNotEmpty(getPrefs().getString("token_type", ""));
            }
        } else {
            return authToken != null;
        }
        return false;
    }

    /**
     * Rebuilds the cached token from preferences when needed, and returns null when nothing usable
     * is stored.
     */
    public TokenInfo getAuthToken() {
        if (authToken == null) {
            if (isLoggedIn(true)) {
                authToken = new TokenInfo();
                authToken.setToken(getPrefs().getString("token", ""));
                authToken.setTokenType(getPrefs().getString("token_type", ""));
            }
        }
        return authToken;
    }

    public void setLoginType(int loginType){
        getPrefs().edit().putInt("login_type", loginType).apply();
    }

    public int getLoginType(){
        return getPrefs().getInt("login_type", CodeEnums.LoginType.NONE.getCode());
    }

    /**
     * 只记住账号；密码不落盘，已存的旧密码一并清掉
     */
    public void saveAccount(String phone, String pwd) {
        getPrefs().edit().putString("phone", phone).apply();
        getPrefs().edit().remove("pwd").apply();
    }

    public String getPhone() {
        return getPrefs().getString("phone", "");
    }

    public String getPassword() {
        return getPrefs().getString("pwd", "");
    }

    public void setWechatUnionId(String unionId){
        getPrefs().edit().putString("wechat_unionid", unionId).apply();
    }

    public String getWechatUnionId(){
        return getPrefs().getString("wechat_unionid", "");
    }

    public void setQqOpenId(String openId){
        getPrefs().edit().putString("qq_openid", openId).apply();
    }

    public String getQqOpenId(){
        return getPrefs().getString("qq_openid", "");
    }

    private SystemParams systemParams;

    /**
     * params must be non-null, since its JSON is written before the cache is updated.
     */
    public void setSystemParams(SystemParams params) {
        getPrefs().edit().putString("system_params", params.toJsonString()).apply();
        systemParams = params;
    }

    /**
     * Falls back to an empty SystemParams when nothing is stored; either result is cached for
     * later calls.
     */
    public SystemParams getSystemParams() {
        if (systemParams == null) {
            if (StringUtils.isNotEmpty(getPrefs().getString("system_params", ""))) {
                systemParams = SystemParams.parseFromJson(getPrefs().getString("system_params", ""));
            } else {
                systemParams = new SystemParams();
            }
        }
        return systemParams;
    }

    private User user;

    /**
     * The user is never persisted; an empty or null json clears it.
     */
    public void setUser(String json) {
        if (StringUtils.isNotEmpty(json)) {
            user = User.parseFromJson(json);
        } else {
            user = null;
        }
    }

    public User getUser (){
        return user;
    }

    public void setLiveClarity(int clarity) {
        getPrefs().edit().putInt("live_clarity", clarity).apply();
    }

    public int getLiveClarity() {
        return getPrefs().getInt("live_clarity", 1);
    }

    public void setServerUrl(String url) {
        getPrefs().edit().putString("server_url", url).apply();
    }

    public String getServerUrl() {
        return getPrefs().getString("server_url", AppConfig.BASE_URL);
    }

    public void setMobileNetPrompt(boolean promt) {
        getPrefs().edit().putBoolean("mobile_net_prompt", promt).apply();
    }

    public boolean isMobileNetPrompt() {
        return getPrefs().getBoolean("mobile_net_prompt", true);
    }
}
