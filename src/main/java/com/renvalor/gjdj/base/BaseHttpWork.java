/*
 * Base for one HTTP call: a subclass fills the JSON parameters and builds the request in
 * createRequest, which can use buildRequest, and execute sends it and reports the outcome. Results
 * come back two ways. The subclass gets onDataReceived or onFailure, and the caller's Handler gets
 * status messages: 1 after success, 0 after a failure, and 2 when the server returns the
 * forced-logout code. The Authorization header is added from the in-memory token when
 * AppPreferences reports a login.
 */
package com.renvalor.gjdj.base;

import android.os.Build;
import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.google.gson.JsonObject;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.bean.base.ApiResponse;
import com.renvalor.gjdj.config.AppConfig;
import com.renvalor.gjdj.util.Logger;
import com.renvalor.gjdj.util.NetworkUtil;
import com.renvalor.gjdj.util.ToastUtils;

import java.net.HttpURLConnection;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class BaseHttpWork {
    private boolean sendMessageEnabled = true;//是否响应动画
    private boolean showToastOnNoNetwork = true;//同时网络错误的时候是否响应下toast
    private Handler handler;

    /**
     * Adds the fixed client fields to the caller's JSON, then posts the whole object as an
     * application/json body tagged with tag.
     */
    protected Request buildRequest(String url, Object tag, JsonObject paramsJson) {
        paramsJson.addProperty("clientId", "YOUR_CLIENT_ID");
        paramsJson.addProperty("channel", AppConfig.CHANNEL);
        paramsJson.addProperty("os", 1);    //1安卓
        paramsJson.addProperty("version", ActivityStackManager.getInstance().getVersion().getVersionCode());
        paramsJson.addProperty("osVersion", Build.VERSION.RELEASE);//（系统版本）
        paramsJson.addProperty("device", Build.MODEL);      //（设备型号）
        paramsJson.addProperty("machineCode", ActivityStackManager.getInstance().getDeviceSerial());
        PostRequest postRequest = OkGo.post(url).tag(tag);
        String paramsStr = paramsJson.toString();
        return postRequest.upRequestBody(RequestBody.create(MediaType.parse("application/json"), paramsStr));
    }
    /* 创建请求 */
    public abstract Request createRequest(JsonObject paramsJson);

    /**
     * The handler is stored first so every later status, including the no-network one, goes to it.
     */
    public void execute(Handler handler) {
        try {
            this.handler = handler;
            // Without a network the call is not attempted: status 0, an optional toast, then
            // onFailure(-1, "").
            if (!NetworkUtil.isNetworkAvailable(ActivityStackManager.getInstance().getContext())) {
                sendStatus(0);
                if (showToastOnNoNetwork) {
                    ToastUtils.showToast(R.string.prompt_no_nerwork);
                }
                onFailure(-1, "");
                return;
            }
            JsonObject paramJson = new JsonObject();
            final Request requestCall = createRequest(paramJson);
            // Because of the in-memory check, getAuthToken returns the cached token here. For
            // example, type "Bearer" and token "abc" give the header "Bearer abc".
            if (requestCall != null && AppPreferences.getInstance().isLoggedIn(false)) {
                String tokenType = AppPreferences.getInstance().getAuthToken().getTokenType();
                String token = AppPreferences.getInstance().getAuthToken().getToken();
                requestCall.headers("Authorization",  tokenType + " " + token);
            }
            if (requestCall != null) {
                requestCall.execute(new StringCallback() {
                    @Override
                    public void onStart(Request request) {
                        Logger.log("BaseHttpWork", "url: " + request.getUrl());
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.log("BaseHttpWork", "http work suc , response: " + response.body());
                        // Exceptions from parsing or from the subclass callbacks land in the catch
                        // below, which sends status 0 and shows a toast without calling onFailure.
                        try {
                            ApiResponse responseBean = ApiResponse.parseFromJson(response.body());
                            // errcode 0 is success and hands the data field to the subclass. 99999
                            // sends message 2 straight to the handler, bypassing
                            // sendMessageEnabled and skipping onFailure. Any other code is a
                            // failure with the server's message.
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
                    public void onError(Response<String> t) {
                        // onFailure runs before status 0 is sent, and status 0 is sent even if
                        // logging or onFailure throws.
                        try {
                            Logger.log("BaseHttpWork", "http work fail: code = " + t.code() + " , message = " + t.message());
                            onFailure(-1, t.message());
                            // HTTP 408 adds a timeout toast on top of onFailure.
                            if (t.code() == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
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
                // A null request reports status 0 and a toast but does not call onFailure.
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

    /**
     * Drops statuses when disabled or before execute has set a handler.
     */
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
