/*
 * Shows the open source licenses screen by loading HTML from a string resource into a WebView as
 * UTF-8 text, with no base URL.
 */
package com.fennebex.earth.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.fennebex.pro.earth.R;

public class OpenSourceLicensesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.opensource_licenses));
        setContentView(R.layout.activity_open_source_licenses);
        WebView web = (WebView) findViewById(R.id.webViewOpenSourceLicenses);
        web.loadDataWithBaseURL(null, getString(R.string.licenses_text), "text/html", "utf-8", null);
    }

}
