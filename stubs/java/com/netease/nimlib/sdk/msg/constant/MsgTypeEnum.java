// Stands in for the NIM SDK.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    /**
     * Only five message types exist in this stub, while the NIM SDK's enum also has image, video,
     * location, file, notification and tip.
     */
    undef, text, audio, avchat, custom
}
