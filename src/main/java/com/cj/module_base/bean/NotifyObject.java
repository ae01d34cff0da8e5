package com.cj.module_base.bean;

import java.io.Serializable;

/**
 * A local notification: what it shows, when, and the screen it opens with its param.
 */
public class NotifyObject implements Serializable {
    public boolean pushSwitch;
    public boolean pushVolumeSwitch;
    public long type;
    public String content;
    public String title;
    public String param;
    public String subText;
    public int icon;
    public Class<?> activityClass;
    public long firstTime;
}
