/* Stand-in for the web-app SDK's default web engine; there is no web view here. */
package com.gen.mh.webapps.webEngine.impl;

public class DefaultWebEngine {
}
