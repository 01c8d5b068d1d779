/*
 * A LitePal row for one patient, unique by personCode, whose guidance drafts are looked up by the
 * patient's row id rather than kept in memory.
 */
package com.jalnerix.health_manager.bean;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class Patient extends LitePalSupport {
    @Column(unique = true)
    private String personCode;
    /**
     * getDrafts never returns this field; it builds a fresh list from the database instead.
     */
    private List<HealthGuidanceDraft> drafts = new ArrayList<>();

    public String getPersonCode() {
        return personCode;
    }

    public void setPersonCode(String personCode) {
        this.personCode = personCode;
    }

    public List<HealthGuidanceDraft> getDrafts() {
        // The column name is the lower-cased simple class name plus "_id", giving "patient_id"
        // matched against this row's id; every call queries the database again.
        List<HealthGuidanceDraft> list = LitePal.where(this.getClass().getSimpleName().toLowerCase() + "_id = ?", String.valueOf(getBaseObjId()))
                .order("createTime desc")
                .find(HealthGuidanceDraft.class);
        return list;
    }

    public void setDrafts(List<HealthGuidanceDraft> drafts) {
        this.drafts = drafts;
    }
}
