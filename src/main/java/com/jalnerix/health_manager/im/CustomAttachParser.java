/*
 * Turns the attachment string of a custom message into a MsgAttachment. It reads the JSON's type
 * and its data object. Only the type PersonInfoAttachment.TYPE with an object under data yields a
 * PersonInfoAttachment.
 */
package com.jalnerix.health_manager.im;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jalnerix.health_manager.bean.PersonInfoBean;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息解析：按 "type" 把 "data" 转成对应的附件，不认识的类型或坏 JSON 返回 null。
 */
public class CustomAttachParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String attach) {
        if (attach == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(attach);
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("type") == PersonInfoAttachment.TYPE && data != null) {
                PersonInfoBean bean = new Gson().fromJson(data.toString(), PersonInfoBean.class);
                return new PersonInfoAttachment(bean);
            }
        } catch (JSONException | JsonParseException e) {
            // Parse errors are only logged, and the method then falls through to return null.
            e.printStackTrace();
        }
        return null;
    }
}
