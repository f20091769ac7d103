/*
 * Shows a web page inside a MyWebView, taking its address from the "url" intent extra, with a
 * title, back and forward buttons, a progress bar and an optional no-network panel. onCreate reads
 * the URL before setContentView, because BaseActivity's setContentView calls fillStaticUI, which
 * wires the views and then loads mUrl. The chrome client drives the progress bar, and the view
 * client switches between the page and the no-network panel. Both clients share the isfinish flag:
 * it is reset on each page start and set once progress reaches 100. Clicks from all the buttons go
 * through the onClick field, not the activity's own onClick.
 */
package com.calbedor.dealers.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.MyWebView;
import com.calbedor.framework.R;

public class WebActivity extends BaseActivity {

	private MyWebView mywebview;
	private String mUrl;
	private TextView tvback;
	private TextView tvtitle;
	private ImageView tvbefore,tvnext;
	private ProgressBar progressbar;
	/**
	 * True after the current page has reported 100% progress; cleared in onPageStarted so the next
	 * page shows the bar again.
	 */
	private boolean isfinish = false;
	/**
	 * Null-checked where it is wired up and shown, so the layout may omit it.
	 */
	private View nowifi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before setContentView, which triggers fillStaticUI and loadUrl(mUrl).
		mUrl = getIntent().getStringExtra("url");
		setContentView(R.layout.web_activity);
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] objs) {

	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {

	}

	@Override
	protected void fillStaticUI() {

		tvback = (TextView) this.findViewById(R.id.tvback);
		// The onClick field is assigned by its initializer when the object is constructed, so it
		// is already set here.
		tvback.setOnClickListener(onClick);
		
		progressbar = (ProgressBar) this.findViewById(R.id.progress);
		mywebview = (MyWebView) this.findViewById(R.id.webview);
		tvtitle = (TextView) this.findViewById(R.id.tvtitle);
		tvbefore = (ImageView) this.findViewById(R.id.tvbefore);
		tvbefore.setOnClickListener(onClick);
		tvnext = (ImageView) this.findViewById(R.id.tvnext);
		tvnext.setOnClickListener(onClick);
		nowifi = this.findViewById(R.id.nowifi);
		if (nowifi != null) {
			nowifi.setOnClickListener(onClick);
		}

		mywebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The first report of 100% hides the bar; later reports, including further 100s
				// before the next page start, only update its value.
				if (newProgress >= 100 && !isfinish) {
					isfinish = true;
					progressbar.setVisibility(View.GONE);
				} else {
					progressbar.setProgress(newProgress);
				}
			}
		});

		mywebview.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				isfinish = false;
				// Makes the page visible again after an earlier onReceivedError hid it.
				view.setVisibility(View.VISIBLE);
				progressbar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
				super.onUnhandledKeyEvent(view, event);
				
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// On a load error the page is hidden and the retry panel is shown; tapping the
				// panel reloads.
				progressbar.setVisibility(View.GONE);
				if (nowifi != null) {
					nowifi.setVisibility(View.VISIBLE);
				}
				view.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Each finished page is scrolled to the top and its document title is shown in the
				// header.
				mywebview.scrollTo(0, 0);
				tvtitle.setText(mywebview.getTitle());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links ending in .apk go to an ACTION_VIEW intent, and returning true stops the
				// WebView from loading them; any other URL returns false so the WebView loads it
				// itself.
				if (url.endsWith(".apk")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				} else {
					return false;
				}
			}
		});


		// Last step of fillStaticUI, so both clients are attached before the first load.
		mywebview.loadUrl(mUrl);

	}
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.nowifi:
				// Hides the panel and shows the bar before reloading; onPageStarted then makes the
				// WebView visible again.
				nowifi.setVisibility(View.GONE);
				progressbar.setVisibility(View.VISIBLE);
				mywebview.reload();
				break;
			case R.id.tvback:
				WebActivity.this.finish();
				break;
			case R.id.tvbefore:
				// Navigates only when the history allows it; otherwise the tap does nothing.
				if (mywebview.canGoBack()) {
					mywebview.goBack(); // goBack()表示返回WebView的上一页面
				}
				break;
			case R.id.tvnext:
				if (mywebview.canGoForward()) {
					mywebview.goForward(); // 前进
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Required by BaseActivity's interface; this screen handles its clicks through the onClick
	 * field instead.
	 */
	@Override
	public void onClick(View v) {



	}

}
