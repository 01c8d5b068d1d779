package com.jalnerix.health_manager.bean;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * Stored as a LitePal table; usercode is a unique column, so no two Consumer rows can share one.
 */
public class Consumer extends LitePalSupport {
    @Column(unique = true)
    private String usercode;

    private List<Patient> patients = new ArrayList<>();

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    /**
     * Read from the database on every call: rows whose "consumer_id" equals this row's id, newest
     * first (Patient has no createTime, so by id).
     */
    public List<Patient> getPatients() {
        List<Patient> patientList = LitePal.where(this.getClass().getSimpleName().toLowerCase() + "_id = ?", String.valueOf(getBaseObjId()))
                .order("id desc")
                .find(Patient.class);
        return patientList;
    }

    public void setPatients(List<Patient> patients) {
        this.patients = patients;
    }
}
