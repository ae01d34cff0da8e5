/* Stand-in for the web-app SDK's applet update modes. */
package com.gen.mh.webapp_extensions.listener;

public enum DOWNLOAD_MODE {
    VERSION
}
