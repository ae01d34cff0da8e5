/*
 * Stand-in for the web-app SDK's applet activity: loadFragment shows the fragment class named by the
 * "FragmentClass" extra, with the intent's extras as its arguments, and hands it the Back key.
 */
package com.gen.mh.webapp_extensions.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.gen.mh.webapps.WebViewFragment;

public class WebAppActivity extends AppCompatActivity {
    private Fragment fragment;

    public void loadFragment() {
        String name = getIntent().getStringExtra("FragmentClass");
        fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), name);
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
    }

    @Override
    public void onBackPressed() {
        if (fragment instanceof WebViewFragment && ((WebViewFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
