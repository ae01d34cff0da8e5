package com.cj.webapp_Start.sp_network;

/**
 * The app's newest version as the backend gives it (config "APP_VERSION_DATA").
 */
public class VersionInfo {
    public String motherPackageName;
    public int androidVersionCode;
    public String androidDownloadUrl;
}
