/* Stand-in for the web-app SDK's Back-key listener: true when the native view used the key. */
package com.gen.mh.webapps.listener;

public interface BackListener {
    boolean onBackPressed();
}
