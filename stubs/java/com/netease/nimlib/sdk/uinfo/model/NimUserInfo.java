// Stands in for the NIM SDK.
package com.netease.nimlib.sdk.uinfo.model;

import java.io.Serializable;

public interface NimUserInfo extends UserInfo, Serializable {
    /** JSON 文本，如 {"relationType":1} */
    String getExtension();
}
