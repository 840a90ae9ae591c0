/*
 * Holds client-facing system settings plus a nested set of per-page switches, and converts to and
 * from JSON through JsonUtils. Every field starts non-null: the strings are empty, changeOpen is
 * false and switchModel is a fresh ChannelSwitch whose four pages are each 1. A newly constructed
 * instance can therefore be read without null checks.
 */
package com.renvalor.gjdj.bean;

import com.renvalor.gjdj.util.JsonUtils;

public class SystemParams {
    private String customerQq = "";
    private String customerWorkTime = "";
    private String androidPlayerDownloadUrl = "";
    private boolean changeOpen = false;
    private String taobaoUrl = "";
    /**
     * Created by the field initializer, so each SystemParams gets its own ChannelSwitch bound to
     * it. setSwitchModel replaces it and accepts null.
     */
    private ChannelSwitch switchModel = new ChannelSwitch();

    public String getCustomerQq() {
        return customerQq;
    }

    public void setCustomerQq(String customerQq) {
        this.customerQq = customerQq;
    }

    public String getCustomerWorkTime() {
        return customerWorkTime;
    }

    public void setCustomerWorkTime(String customerWorkTime) {
        this.customerWorkTime = customerWorkTime;
    }

    public String getAndroidPlayerDownloadUrl() {
        return androidPlayerDownloadUrl;
    }

    public void setAndroidPlayerDownloadUrl(String androidPlayerDownloadUrl) {
        this.androidPlayerDownloadUrl = androidPlayerDownloadUrl;
    }

    public boolean isChangeOpen() {
        return changeOpen;
    }

    public void setChangeOpen(boolean changeOpen) {
        this.changeOpen = changeOpen;
    }

    public String getTaobaoUrl() {
        return taobaoUrl;
    }

    public void setTaobaoUrl(String taobaoUrl) {
        this.taobaoUrl = taobaoUrl;
    }
    
    public ChannelSwitch getSwitchModel() {
        return switchModel;
    }

    public void setSwitchModel(ChannelSwitch switchModel) {
        this.switchModel = switchModel;
    }

    /**
     * A non-static inner class, so creating one outside this class takes an enclosing instance, as
     * in params.new ChannelSwitch(). Its four int flags default to 1 and are stored without any
     * range check.
     */
    public class ChannelSwitch {
        private int betPage = 1;
        private int betOrderPage = 1;
        private int chargePage = 1;
        private int withdrawPage = 1;
        
        public int getBetPage() {
            return betPage;
        }
        public void setBetPage(int betPage) {
            this.betPage = betPage;
        }
        public int getBetOrderPage() {
            return betOrderPage;
        }
        public void setBetOrderPage(int betOrderPage) {
            this.betOrderPage = betOrderPage;
        }
        public int getChargePage() {
            return chargePage;
        }
        public void setChargePage(int chargePage) {
            this.chargePage = chargePage;
        }
        public int getWithdrawPage() {
            return withdrawPage;
        }
        public void setWithdrawPage(int withdrawPage) {
            this.withdrawPage = withdrawPage;
        }
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    public static SystemParams parseFromJson(String json) {
        return JsonUtils.fromJson(json, SystemParams.class);
    }
}
