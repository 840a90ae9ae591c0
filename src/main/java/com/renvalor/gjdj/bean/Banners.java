package com.renvalor.gjdj.bean;

import com.renvalor.gjdj.util.JsonUtils;

/**
 * One banner of the news tab; id is the news it opens.
 */
public class Banners {
    /**
     * Filled only by parseFromJson, since there are no setters.
     */
    private int id;
    private String title;
    private String thumb;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    public static Banners parseFromJson(String json) {
        return JsonUtils.fromJson(json, Banners.class);
    }
}
