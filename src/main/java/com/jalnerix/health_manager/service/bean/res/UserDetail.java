/*
 * Doctor profile split into base fields and extended fields.
 */
package com.jalnerix.health_manager.service.bean.res;

import java.io.Serializable;

/**
 * 医生详情，通过 Bundle 传给首页三个 Tab。
 */
public class UserDetail implements Serializable {
    public CustDoctor custDoctor;
    public CustDoctorExt custDoctorExt;

    /**
     * Every nested type must also implement Serializable, because a non-serializable field
     * anywhere in the object graph makes serialization of the whole object fail.
     */
    public static class CustDoctor implements Serializable {
        public String doctorName;
        public String address;
        public int scheduleState;
    }

    public static class CustDoctorExt implements Serializable {
        public String descInfo;
        public String clinicalTitles;
        public String skilled;
    }
}
