/*
 * Stand-in for the zxing library's scan screen. A camera is a device: what it sees is the system
 * property "scan.code" (-Dscan.code=... on the start command). With a code in view the screen returns
 * it as "codedContent"; with none the scan is cancelled.
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = System.getProperty("scan.code");
        if (code == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("codedContent", code));
        }
        finish();
    }
}
