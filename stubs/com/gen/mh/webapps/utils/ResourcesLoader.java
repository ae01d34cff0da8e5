/* Stand-in for the web-app SDK's resource loader: the host under which it serves the applet's own pages. */
package com.gen.mh.webapps.utils;

public class ResourcesLoader {
    public static String WORK_HOST = "localhost";
}
