// Stands in for the NIM SDK.
package com.netease.nimlib.sdk.event.model;

public class Event {
    private final int eventValue;

    public Event(int eventValue) {
        this.eventValue = eventValue;
    }

    public int getEventValue() {
        return eventValue;
    }
}
