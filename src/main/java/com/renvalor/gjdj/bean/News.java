package com.renvalor.gjdj.bean;

import com.renvalor.gjdj.util.JsonUtils;

/**
 * One row of the news list. publish_date is text in the form "yyyy-MM-dd HH:mm:ss"; the underscore
 * name is kept because the JSON goes through field names.
 */
public class News {
    private int id;
    private String title;
    private String thumb;// 缩略图
    private int sort;
    /**
     * Left as text. In that fixed-width form, comparing the strings orders them by time.
     */
    private String publish_date;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public int getSort() {
        return sort;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    public static News parseFromJson(String json) {
        return JsonUtils.fromJson(json, News.class);
    }
}
