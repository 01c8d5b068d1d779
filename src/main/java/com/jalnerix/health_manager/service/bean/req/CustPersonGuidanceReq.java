/*
 * Request body for submitting one guidance record: the caller fills the doctor and person codes,
 * the guidance time and a list of content items through the setters. There are no getters, so the
 * values can only be read back through reflection, such as by a JSON serializer.
 */
package com.jalnerix.health_manager.service.bean.req;

import java.util.List;

public class CustPersonGuidanceReq {
    private String doctorCode;
    private String personCode;
    private long guidanceTime;
    private List<GuidanceContentBean> guidanceContent;

    public void setDoctorCode(String doctorCode) {
        this.doctorCode = doctorCode;
    }

    public void setPersonCode(String personCode) {
        this.personCode = personCode;
    }

    public void setGuidanceTime(long guidanceTime) {
        this.guidanceTime = guidanceTime;
    }

    public void setGuidanceContent(List<GuidanceContentBean> guidanceContent) {
        this.guidanceContent = guidanceContent;
    }

    /**
     * Has the same three fields as SelectGuidanceDetailResult.GuidanceContentBean but is a
     * separate class, so a detail item must be copied into this one field by field.
     */
    public static class GuidanceContentBean {
        private int guidanceType;
        private String guidanceTitle;
        private String guidanceContent;

        public void setGuidanceType(int guidanceType) {
            this.guidanceType = guidanceType;
        }

        public void setGuidanceTitle(String guidanceTitle) {
            this.guidanceTitle = guidanceTitle;
        }

        public void setGuidanceContent(String guidanceContent) {
            this.guidanceContent = guidanceContent;
        }
    }
}
