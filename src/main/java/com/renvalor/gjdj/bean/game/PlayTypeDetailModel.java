/*
 * Serializable bean for one bet option, parsed from JSON. Only the odds have a setter, so a
 * refresh can update them in place while the id and name stay as first received.
 */
package com.renvalor.gjdj.bean.game;

import com.renvalor.gjdj.util.JsonUtils;

import java.io.Serializable;

/**
 * One option of a play type that can be bet on, with its current odds.
 */
public class PlayTypeDetailModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 2371649801726573016L;
    private long detailId;
    private String detailName;// 投注项名称
    private double detailOdds;// 赔率

    public long getDetailId() {
        return detailId;
    }

    public String getDetailName() {
        return detailName;
    }

    public double getDetailOdds() {
        return detailOdds;
    }

    public void setDetailOdds(double detailOdds) {
        this.detailOdds = detailOdds;
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    public static PlayTypeDetailModel parseFromJson(String json) {
        return JsonUtils.fromJson(json, PlayTypeDetailModel.class);
    }
}
