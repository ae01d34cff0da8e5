/*
 * Applet set-up from the backend, held as public fields with no logic. apiDomainJson stays raw
 * text; AppletHostInfo describes its content, a comma-separated api_url list.
 */
package com.cj.module_base.bean;

/**
 * The applet set-up the backend gives for this app.
 */
public class AppletSetupInfo {
    public String packageName;
    public boolean appletState;
    public long appletId;
    public String appletAppKey;
    public String appletName;
    public String hostUrl;
    public long recordId;
    public String apiDomainJson;
    public String appName;
    public String appIcon;
    public String landPageUrl;
    public String webSharePageUrl;
    public String sharePageUrl;
    public String h5PageUrl;
}
