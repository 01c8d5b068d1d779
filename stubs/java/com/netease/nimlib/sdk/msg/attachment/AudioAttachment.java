// Stands in for the NIM SDK.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

/** 语音附件，JSON {"path":本地路径,"dur":毫秒} */
public class AudioAttachment implements MsgAttachment {
    private final String path;
    private final long duration;

    public AudioAttachment(String json) {
        try {
            JSONObject o = new JSONObject(json);
            path = o.getString("path");
            duration = o.getLong("dur");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toJson(boolean send) {
        try {
            return new JSONObject().put("path", path).put("dur", duration).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
