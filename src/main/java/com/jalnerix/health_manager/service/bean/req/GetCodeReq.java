/*
 * Request body holding the phone number a code is requested for.
 */
package com.jalnerix.health_manager.service.bean.req;

public class GetCodeReq {
    public String phone;

    public GetCodeReq(String phone) {
        this.phone = phone;
    }
}
