/*
 * Maps login kinds, exchange-order states and payment kinds to fixed integer codes. Each constant
 * stores its code, and order states also carry a display label. Only OrderStatus can turn a code
 * back into a constant.
 */
package com.renvalor.gjdj.constant;

/**
 * 登录方式、兑换订单状态、支付方式的编码，与服务端一致
 */
public final class CodeEnums {

    public enum LoginType {
        NONE(0), PHONE(1), WECHAT(2);

        private final int code;

        LoginType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum OrderStatus {
        CLOSED(0, "已关闭"), NOT_USED(1, "未使用"), WAIT_SEND(2, "待发货"), GET_CARD(3, "已领卡"), SELL(4, "已出售");

        private final int code;
        private final String label;

        OrderStatus(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public int getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Scans values() in declared order and returns the first constant whose code matches, so 3
         * gives GET_CARD.
         */
        public static OrderStatus fromCode(int code) {
            for (OrderStatus status : values()) {
                if (status.code == code) {
                    return status;
                }
            }
            // Any code not listed, such as 7 or -1, falls back to CLOSED, so callers never get
            // null.
            return CLOSED;
        }
    }

    public enum PayType {
        NOT_FOUND(0), H5_WEB_ALIPAY(1), H5_WEB_WECHAT_PAY(2), ANDROID_NATIVE_ALIPAY(3), ANDROID_NATIVE_WECHAT_PAY(4);

        private final int code;

        PayType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
