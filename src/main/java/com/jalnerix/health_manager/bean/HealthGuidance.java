/*
 * Immutable event object that pairs a guidance category code with its edited text. Both values are
 * fixed at construction.
 */
package com.jalnerix.health_manager.bean;

/**
 * EventBus 事件：编辑页保存后把某一类健康指导的内容带回。
 */
public class HealthGuidance {
    private final int type;
    private final String message;

    public HealthGuidance(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
