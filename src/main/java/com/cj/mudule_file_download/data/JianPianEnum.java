package com.cj.mudule_file_download.data;

/**
 * The JianPian download states (JianPianInfo.states) that the video download manager tells apart.
 */
public enum JianPianEnum {
    TASK_DLOAD_PAUSE(2),
    TASK_DLOAD_OVER(3);

    private final int states;

    JianPianEnum(int states) {
        this.states = states;
    }

    /** The constant of these states, or null for the others. */
    public static JianPianEnum getStates(int states) {
        for (JianPianEnum value : values()) {
            if (value.states == states) {
                return value;
            }
        }
        return null;
    }
}
