/*
 * Selects which of four modes a guidance screen runs in.
 */
package com.jalnerix.health_manager.util;

/**
 * 健康指导页面的状态：新建、历史、草稿、预览。
 */
public enum HealthGuidanceState {
    NEW,
    HISTORY,
    DRAFT_IN,
    PREVIEW
}
