/*
 * Holds every endpoint as a public static String that stays null until init runs. init builds each
 * one by joining the server address with a fixed path. Callers read the fields directly, so a
 * request sent before init gets a null URL. Calling init again changes every URL at once, for all
 * callers.
 */
package com.renvalor.gjdj.constant;

/**
 * 服务端接口地址。应用启动时由 init 按服务器设置（server_url）拼出，切换服务器后重启生效
 */
public class ApiUrls {
    /* 系统参数 */
    public static String systemParamsUrl;
    /* 用户 */
    public static String registerUrl;
    public static String checkCodeUrl;
    public static String phoneLoginUrl;
    public static String checkTokenUrl;
    public static String selfInfoUrl;
    public static String selfEconomyInfoUrl;
    public static String resetPwdUrl;
    public static String updateInfoUrl;
    public static String feedbackUrl;
    public static String bindInviteCodeUrl;
    public static String bindInviteUrl;
    public static String qqLoginUrl;
    public static String wechatLoginUrl;
    public static String wechatParamsUrl;
    /* 微信用户信息，{0} access_token，{1} openid */
    public static String wechatUserInfoUrl;
    /* 竞猜 */
    public static String menusUrl;
    public static String menuGamesUrl;
    public static String refreshOddsUrl;
    public static String closeGamesUrl;
    public static String oddUrl;
    public static String doBetUrl;
    public static String betListUrl;
    public static String historyBetListUrl;
    public static String goldRecordListUrl;
    /* 充值、兑换 */
    public static String payItemUrl;
    public static String placeOrderUrl;
    public static String changeItemUrl;
    public static String placeChangeUrl;
    public static String changeOrderListUrl;
    public static String placeQqPhoneUrl;
    /* 资讯、直播、消息 */
    public static String newsUrl;
    public static String brandsUrl;
    public static String newsDetailUrl;
    public static String liveListUrl;
    public static String messageListUrl;

    /**
     * serverUrl is joined with no separator, so it must end in a slash: "srv/" plus
     * "api/user/login" gives "srv/api/user/login". A null serverUrl gives strings such as
     * "nullapi/user/login".
     */
    public static void init(String serverUrl) {
        systemParamsUrl = serverUrl + "api/system/params";

        registerUrl = serverUrl + "api/user/register";
        checkCodeUrl = serverUrl + "api/user/checkCode";
        phoneLoginUrl = serverUrl + "api/user/login";
        checkTokenUrl = serverUrl + "api/user/checkToken";
        selfInfoUrl = serverUrl + "api/user/info";
        selfEconomyInfoUrl = serverUrl + "api/user/economy";
        resetPwdUrl = serverUrl + "api/user/resetPwd";
        updateInfoUrl = serverUrl + "api/user/update";
        feedbackUrl = serverUrl + "api/user/feedback";
        bindInviteCodeUrl = serverUrl + "api/user/inviteCode";
        bindInviteUrl = serverUrl + "api/user/bindInvite";
        qqLoginUrl = serverUrl + "api/user/qqLogin";
        wechatLoginUrl = serverUrl + "api/user/wechatLogin";
        wechatParamsUrl = serverUrl + "api/user/wechatParams";
        // The one endpoint not under api/; the caller substitutes the two placeholders before
        // sending.
        wechatUserInfoUrl = serverUrl + "sns/userinfo?access_token={0}&openid={1}";

        menusUrl = serverUrl + "api/game/menus";
        menuGamesUrl = serverUrl + "api/game/list";
        refreshOddsUrl = serverUrl + "api/game/odds";
        closeGamesUrl = serverUrl + "api/game/states";
        oddUrl = serverUrl + "api/game/detailOdds";
        doBetUrl = serverUrl + "api/bet/place";
        betListUrl = serverUrl + "api/bet/list";
        historyBetListUrl = serverUrl + "api/bet/history";
        goldRecordListUrl = serverUrl + "api/gold/records";

        payItemUrl = serverUrl + "api/pay/items";
        placeOrderUrl = serverUrl + "api/pay/order";
        changeItemUrl = serverUrl + "api/exchange/items";
        placeChangeUrl = serverUrl + "api/exchange/place";
        changeOrderListUrl = serverUrl + "api/exchange/orders";
        placeQqPhoneUrl = serverUrl + "api/exchange/contact";

        newsUrl = serverUrl + "api/news/list";
        brandsUrl = serverUrl + "api/news/banners";
        newsDetailUrl = serverUrl + "api/news/detail";
        liveListUrl = serverUrl + "api/live/list";
        messageListUrl = serverUrl + "api/message/list";
    }
}
