// Stands in for the NIM SDK.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    /**
     * Only three session types exist here, while the NIM SDK also defines System and ChatRoom.
     */
    None, P2P, Team
}
