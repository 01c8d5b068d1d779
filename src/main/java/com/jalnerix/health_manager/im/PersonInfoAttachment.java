/*
 * Attachment that carries a PersonInfoBean in a custom message. toJson writes the wrapper that
 * CustomAttachParser reads back. The bean is serialized with Gson and then parsed into a
 * JSONObject, so that it nests as an object rather than as a quoted string.
 */
package com.jalnerix.health_manager.im;

import com.google.gson.Gson;
import com.jalnerix.health_manager.bean.PersonInfoBean;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者信息自定义消息的附件，JSON 为 {"type":1,"data":{...}}。
 */
public class PersonInfoAttachment implements MsgAttachment {

    /**
     * Shared with CustomAttachParser to recognise this attachment, so both sides always use the
     * same value.
     */
    static final int TYPE = 1;

    private final PersonInfoBean personInfoBean;

    public PersonInfoAttachment(PersonInfoBean personInfoBean) {
        this.personInfoBean = personInfoBean;
    }

    public PersonInfoBean getPersonInfoBean() {
        return personInfoBean;
    }

    @Override
    public String toJson(boolean send) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", TYPE);
            json.put("data", new JSONObject(new Gson().toJson(personInfoBean)));
            return json.toString();
        } catch (JSONException e) {
            // Gson 输出的总是合法 JSON
            throw new IllegalStateException(e);
        }
    }
}
