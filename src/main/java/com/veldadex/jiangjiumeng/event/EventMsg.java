package com.veldadex.jiangjiumeng.event;

/**
 * EventBus event named by an action, e.g. "com.xiaobanlong.ar.Back".
 */
public class EventMsg {
    private String eventName;

    public EventMsg(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
