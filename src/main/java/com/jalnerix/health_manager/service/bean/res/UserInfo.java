/*
 * Login result fields kept for the session; the class is Serializable so the whole object can be
 * written out as it is.
 */
package com.jalnerix.health_manager.service.bean.res;

import java.io.Serializable;

/**
 * 登录返回的医生信息，随 MemoryCache 序列化保存。
 */
public class UserInfo implements Serializable {
    public String userCode;
    public String accessToken;
    public String headPic;
    public String doctorName;
}
