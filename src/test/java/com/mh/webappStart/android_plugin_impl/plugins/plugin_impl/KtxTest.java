/*
 * Checks that KtxKt.isPic decides by file extension in any letter case, returns false for an empty
 * path and looks past a URL query such as ?w=1.5.
 */
package com.mh.webappStart.android_plugin_impl.plugins.plugin_impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KtxTest {

    @Test
    public void isPicGoesByTheExtensionInAnyCase() {
        assertTrue(KtxKt.isPic("/sdcard/a/B.PNG"));
        assertFalse(KtxKt.isPic("/sdcard/a/b.txt"));
        assertFalse(KtxKt.isPic(""));
        assertTrue(KtxKt.isPic("http://h/a.jpg?w=1.5"));
        assertTrue(KtxKt.isPic("/sdcard/a/b.TIF"));
    }
}
