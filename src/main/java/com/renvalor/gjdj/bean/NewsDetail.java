package com.renvalor.gjdj.bean;

import com.renvalor.gjdj.util.JsonUtils;

/**
 * One article. The reply wraps it in a data member, like the news list does.
 */
public class NewsDetail {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Non-static inner class, so making one needs a NewsDetail; it is only built by parsing.
     */
    public class Data {
        private String title;
        private String content;// 正文（HTML）

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    public static NewsDetail parseFromJson(String json) {
        return JsonUtils.fromJson(json, NewsDetail.class);
    }
}
