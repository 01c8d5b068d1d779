/*
 * Describes one guidance record as a person, a doctor and an ordered list of content items. The
 * same shape is parsed from the detail response and is also used for drafts stored as JSON, so
 * renaming a field changes both formats.
 */
package com.jalnerix.health_manager.service.bean.res;

import java.util.List;

/**
 * 健康指导详情：服务对象、医生和各指导项。草稿也以此结构存为 JSON。
 */
public class SelectGuidanceDetailResult {
    private PersonBean person;
    private DoctorBean doctor;
    /**
     * Nothing here initialises the list, so it stays null until it is set or filled by parsing.
     */
    private List<GuidanceContentBean> guidanceContent;

    public PersonBean getPerson() {
        return person;
    }

    public void setPerson(PersonBean person) {
        this.person = person;
    }

    public DoctorBean getDoctor() {
        return doctor;
    }

    public void setDoctor(DoctorBean doctor) {
        this.doctor = doctor;
    }

    public List<GuidanceContentBean> getGuidanceContent() {
        return guidanceContent;
    }

    public void setGuidanceContent(List<GuidanceContentBean> guidanceContent) {
        this.guidanceContent = guidanceContent;
    }

    /**
     * 服务对象，字段与查询接口返回的相同。
     */
    public static class PersonBean extends QureyPersonResult {
    }

    /**
     * Keeps only the doctor's name.
     */
    public static class DoctorBean {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Type and title are set only in the constructor and have no setters, so only the text can
     * change after an item is created.
     */
    public static class GuidanceContentBean {
        private int guidanceType;
        private String guidanceTitle;
        private String guidanceContent;

        /**
         * guidanceContent stays null until setGuidanceContent is called.
         */
        public GuidanceContentBean(int guidanceType, String guidanceTitle) {
            this.guidanceType = guidanceType;
            this.guidanceTitle = guidanceTitle;
        }

        public int getGuidanceType() {
            return guidanceType;
        }

        public String getGuidanceTitle() {
            return guidanceTitle;
        }

        public String getGuidanceContent() {
            return guidanceContent;
        }

        public void setGuidanceContent(String guidanceContent) {
            this.guidanceContent = guidanceContent;
        }
    }
}
