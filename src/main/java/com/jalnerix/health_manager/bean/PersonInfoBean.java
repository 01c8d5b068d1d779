/*
 * Plain data holder filled by Gson, which matches fields by name, so the field names must equal
 * the JSON keys. Keys missing from the JSON leave false or null. The class has getters only.
 */
package com.jalnerix.health_manager.bean;

import java.util.List;

/**
 * 自定义消息里的患者信息，由 Gson 从消息 JSON 的 "data" 解析。
 */
public class PersonInfoBean {
    // 是否进行过健康管理
    private boolean consultatived;
    // 健康问题
    private List<String> problems;
    private String content;

    public boolean isConsultatived() {
        return consultatived;
    }

    public List<String> getProblems() {
        return problems;
    }

    public String getContent() {
        return content;
    }
}
