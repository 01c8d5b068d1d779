/*
 * A LitePal row for one health guidance draft: a creation timestamp, a JSON content string and its
 * owning Patient, whose getDrafts reads these rows by the patient's id, newest createTime first.
 */
package com.jalnerix.health_manager.bean;

import org.litepal.crud.LitePalSupport;

public class HealthGuidanceDraft extends LitePalSupport {
    private long createTime;

    private String contentJson;
    private Patient patient;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContentJson() {
        return contentJson;
    }

    public void setContentJson(String contentJson) {
        this.contentJson = contentJson;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }
}
