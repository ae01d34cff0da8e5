package com.cj.module_base.bean;

/**
 * The applet's API hosts (the set-up's "apiDomainJson"): "api_url" lists them, comma-separated.
 */
public class AppletHostInfo {
    public String api_url;
}
