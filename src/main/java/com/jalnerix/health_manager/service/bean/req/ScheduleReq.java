/*
 * Request body carrying only the schedule state.
 */
package com.jalnerix.health_manager.service.bean.req;

/**
 * scheduleState：0 离线，1 在线
 */
public class ScheduleReq {
    /**
     * Defaults to 0 when it is never set.
     */
    public int scheduleState;
}
