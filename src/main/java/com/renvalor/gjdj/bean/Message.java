/*
 * Read-only bean for one message center entry, filled by parseFromJson and written back by
 * toJsonString.
 */
package com.renvalor.gjdj.bean;

import com.renvalor.gjdj.util.JsonUtils;

/**
 * One message of the message center.
 */
public class Message {
    private String title;
    private String content;
    private long time;// 发送时间

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * MessageAdapter passes this raw long to FormatUtils.formatDateTime.
     */
    public long getTime() {
        return time;
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    public static Message parseFromJson(String json) {
        return JsonUtils.fromJson(json, Message.class);
    }
}
