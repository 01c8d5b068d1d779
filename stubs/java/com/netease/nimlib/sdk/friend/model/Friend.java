// Stands in for the NIM SDK.
package com.netease.nimlib.sdk.friend.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** 好友关系：备注与扩展字段（扩展以 JSON 文本保存） */
public class Friend {
    private final String account;
    private final String alias;
    private final String extensionJson;

    public Friend(String account, String alias, String extensionJson) {
        this.account = account;
        this.alias = alias;
        this.extensionJson = extensionJson;
    }

    public String getAccount() {
        return account;
    }

    public String getAlias() {
        return alias;
    }

    public String getExtensionJson() {
        return extensionJson;
    }

    /** 每次解析出新的 Map：数组为 JSONArray，字符串为 String；未设置时为 null */
    public Map<String, Object> getExtension() {
        if (extensionJson == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(extensionJson);
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, o.get(key));
            }
            return map;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
