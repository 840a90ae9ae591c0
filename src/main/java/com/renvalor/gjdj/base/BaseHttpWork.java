package com.renvalor.gjdj.base;

import android.os.Build;
import android.os.Handler;

import com.b.a.b_2;
import com.b.a.k.a.e;
import com.google.gson.JsonObject;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.bean.base.ApiResponse;
import com.renvalor.gjdj.config.AppConfig;
import com.renvalor.gjdj.util.Logger;
import com.renvalor.gjdj.util.NetworkUtil;
import com.renvalor.gjdj.util.ToastUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class BaseHttpWork {
    private boolean sendMessageEnabled = true;//是否响应动画
    private boolean showToastOnNoNetwork = true;//同时网络错误的时候是否响应下toast
    private Handler handler;

    protected e buildRequest(String url, Object tag, JsonObject paramsJson) {
        paramsJson.addProperty("clientId", "YOUR_CLIENT_ID");
        paramsJson.addProperty("channel", AppConfig.CHANNEL);
        paramsJson.addProperty("os", 1);    //1安卓
        paramsJson.addProperty("version", ActivityStackManager.getInstance().getVersion().getVersionCode());
        paramsJson.addProperty("osVersion", Build.VERSION.RELEASE);//（系统版本）
        paramsJson.addProperty("device", Build.MODEL);      //（设备型号）
        paramsJson.addProperty("machineCode", ActivityStackManager.getInstance().getDeviceSerial());
        com.b.a.k.f postRequest = (com.b.a.k.f) b_2.b(url).a(tag);
        String paramsStr = paramsJson.toString();
        return postRequest.b(RequestBody.create(MediaType.parse("application/json"), paramsStr));
    }
    /* 创建请求 */
    public abstract e createRequest(JsonObject paramsJson);

    public void execute(Handler handler) {
        try {
            this.handler = handler;
            if (!NetworkUtil.isNetworkAvailable(ActivityStackManager.getInstance().getContext())) {
                sendStatus(0);
                if (showToastOnNoNetwork) {
                    ToastUtils.showToast(R.string.prompt_no_nerwork);
                }
                onFailure(-1, "");
                return;
            }
            JsonObject paramJson = new JsonObject();
            final e requestCall = createRequest(paramJson);
            if (requestCall != null && AppPreferences.getInstance().isLoggedIn(false)) {
                String tokenType = AppPreferences.getInstance().getAuthToken().getTokenType();
                String token = AppPreferences.getInstance().getAuthToken().getToken();
                requestCall.a("Authorization",  tokenType + " " + token);
            }
            if (requestCall != null) {
                requestCall.b(new com.b.a.c.e() {
                    @Override
                    public void a(com.b.a.k.a.e request) {
                        Logger.log("BaseHttpWork", "url: " + request.g());
                    }

                    @Override
                    public void c(com.b.a.j.f<String> response) {
                        Logger.log("BaseHttpWork", "http work suc , response: " + response.e());
                        try {
                            ApiResponse responseBean = ApiResponse.parseFromJson(response.e());
                            if (responseBean.getErrcode() == 0) {
                                sendStatus(1);
                                onDataReceived(responseBean.getData());
                            } else if (responseBean.getErrcode() == 99999) {
                                BaseHttpWork.this.handler.sendEmptyMessage(2);
                            } else {
                                sendStatus(0);
                                onFailure(responseBean.getErrcode(), responseBean.getErrmsg());
                            }
                        } catch (Exception e) {
                            Logger.log("BaseHttpWork", "http work suc and get respone fail: " + e.getMessage());
                            sendStatus(0);
                            ToastUtils.showToast(R.string.prompt_data_resolve_error);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void b(com.b.a.j.f t) {
                        try {
                            Logger.log("BaseHttpWork", "http work fail: code = " + t.a() + " , message = " + t.b());
                            onFailure(-1, t.b());
                            if (t.a() == 408) {
                                ToastUtils.showToast("连接超时");
                            }
                        } catch (Exception e) {
                            Logger.log("BaseHttpWork", "http work fail and get error respone fail: " + e.getMessage());
                            ToastUtils.showToast(R.string.prompt_network_req_error);
                            e.printStackTrace();
                        }
                        sendStatus(0);
                    }
                });
            } else {
                Logger.log("BaseHttpWork", "requestCall is null");
                sendStatus(0);
                ToastUtils.showToast(R.string.prompt_req_empty);
            }
        } catch (Exception ex) {
            Logger.log("BaseHttpWork", "create requestCall error: " + ex.getMessage());
            sendStatus(0);
            ToastUtils.showToast(R.string.prompt_construct_req_error);
            ex.printStackTrace();
        }
    }

    private void sendStatus(int status) {
        if (!sendMessageEnabled) {
            return;
        }
        if (handler != null) {
            handler.sendEmptyMessage(status);
        }
    }
    /**
     * 返回数据（json串）
     */
    public abstract void onDataReceived(String data);

    public abstract void onFailure(int code, String msg);

    public void setSendMessageEnabled(boolean enable) {
        sendMessageEnabled = enable;
    }

    public void setShowToastOnNoNetwork(boolean showToastOnNoNetwork) {
        this.showToastOnNoNetwork = showToastOnNoNetwork;
    }
}
