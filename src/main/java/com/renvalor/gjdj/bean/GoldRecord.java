package com.renvalor.gjdj.bean;

import com.renvalor.gjdj.util.JsonUtils;

/**
 * One change of the gold balance. changeValue is negative for a loss.
 */
public class GoldRecord {
    private String typeDesc;// 变动类型
    private long time;// 变动时间
    /**
     * Read-only after parsing; the sign of changeValue, not typeDesc, tells a gain from a loss.
     */
    private long changeValue;// 变动金豆

    public String getTypeDesc() {
        return typeDesc;
    }

    public long getTime() {
        return time;
    }

    public long getChangeValue() {
        return changeValue;
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    public static GoldRecord parseFromJson(String json) {
        return JsonUtils.fromJson(json, GoldRecord.class);
    }
}
