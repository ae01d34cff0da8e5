package com.cj.webapp_Start.video_ftp.bean;

/**
 * One FTP video download of the P2P engine.
 */
public class LocalVideoInfo {
}
