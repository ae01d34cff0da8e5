/* Stand-in for the web-app SDK's listener of the page's answer to an event. */
package com.gen.mh.webapps.listener;

public interface JSResponseListener {
    void onResponse(Object response);
}
