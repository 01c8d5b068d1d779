/*
 * Immutable list row built through the constructor; server rows and local drafts share this type
 * and are told apart by getId.
 */
package com.jalnerix.health_manager.service.bean.res;

/**
 * 健康指导列表项；id 为 -1 表示本地草稿，contentJson 为草稿内容。
 */
public class SelectGuidanceListResult {
    private int id;
    private long guidanceTime;
    /**
     * Stored, but no getter exposes it.
     */
    private long createTime;
    private String contentJson;

    public SelectGuidanceListResult(int id, long guidanceTime, long createTime, String contentJson) {
        this.id = id;
        this.guidanceTime = guidanceTime;
        this.createTime = createTime;
        this.contentJson = contentJson;
    }

    public int getId() {
        return id;
    }

    public long getGuidanceTime() {
        return guidanceTime;
    }

    public String getContentJson() {
        return contentJson;
    }
}
