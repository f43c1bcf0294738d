/*
 * Loads a URL taken from Common.getValue() into a WebView under a fixed title. Every link the page
 * opens is loaded in this same WebView.
 */
package com.selleno.outplay;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.baseprojct.util.UtilFile;

public class WebActivities extends AbstractOutPlayActivity
{
	private WebView mWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_web);
	}

	@Override
	public void findViews()
	{
		super.findViews();
		mWeb=UtilFile.getWebView(this,R.id.web);
		mWeb.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Loading the URL here and returning true keeps every navigation inside this
				// WebView instead of handing it to another app.
				mWeb.loadUrl(url);
				return true;
			}
		});
		String strUrl=(String)Common.getValue();
		mWeb.loadUrl(strUrl);
		mTxtHeadTitle.setText("系统网页");
	}
}
