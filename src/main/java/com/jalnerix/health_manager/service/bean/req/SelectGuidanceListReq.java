/*
 * Request body for a guidance list query, filled only through setters.
 */
package com.jalnerix.health_manager.service.bean.req;

public class SelectGuidanceListReq {
    private String personCode;
    /**
     * Kept as a String, so the caller passes the count as text.
     */
    private String length;

    public void setPersonCode(String personCode) {
        this.personCode = personCode;
    }

    public void setLength(String length) {
        this.length = length;
    }
}
