// Stands in for the NIM SDK.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatRecordState {
    Success, Canceled, Rejected, Missed
}
