/*
 * Shows content from intent extras in a WebView: KEY_TYPE chooses how KEY_DATA is loaded, and
 * WEB_TYPE_STR, loading it as a string, is the only type handled.
 */
package com.example.baseprojct;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.util.UtilFile;
import com.example.baseproject.R;

public class WebFileActivity extends AbstractActivity {
    private WebView mWeb;
    public static final String KEY_TYPE = "type";
    public static final String KEY_DATA = "data";

    public static final int WEB_TYPE_STR = 0;

    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState, R.layout.activity_web);
    }

    @Override
    public void findViews() {
	super.findViews();
	mWeb = UtilFile.getWebView(this, R.id.web);
	Intent intent = getIntent();
	Bundle extras = intent.getExtras();
	// getInt returns 0 when KEY_TYPE is absent, which equals WEB_TYPE_STR; any other type leaves
	// the WebView blank.
	switch (extras.getInt(KEY_TYPE)) {
	case WEB_TYPE_STR:// 载入字符串
	    String data = extras.getString(KEY_DATA);
	    // A null MIME type makes WebView treat the data as text/html.
	    mWeb.loadData(data, null, "UTF-8");
	    break;
	}
    }
}
