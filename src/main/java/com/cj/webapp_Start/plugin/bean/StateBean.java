package com.cj.webapp_Start.plugin.bean;

/**
 * A download item's state as the page gets it in the "state" event.
 */
public class StateBean {
    private final int state;
    private final String infoId;
    private final String id;

    public StateBean(int state, String infoId, String id) {
        this.state = state;
        this.infoId = infoId;
        this.id = id;
    }
}
