/*
 * Shows a local HTML bundle in a WebView, loading index.html from the folder passed in the "path"
 * extra. The WebView is configured once in initWebView. tel:, sms: and mailto: links are handed to
 * other apps, and every other URL is reloaded in the same view. JavaScript alerts become toasts
 * and confirms become modal dialogs, and an appConnector bridge lets the page play the click
 * sound, close the screen or change orientation. Pausing and the back key are first forwarded to
 * the page's global app object as script calls.
 */
package kr.raltevia.phonics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URLDecoder;

import kr.raltevia.ui.DefaultActivity;

public class ContentsActivity extends DefaultActivity {

	private WebView webView;

	private Context context;

	private CookieManager cookieManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contents);

		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		String url = "file:///" + path + "/index.html";

		// Set before the clients are installed and the page is loaded, since their toasts, dialogs
		// and intents all use this field.
		context = this;

		initWebView();

		webView.loadUrl(url);

	}

	private void initWebView() {
		webView = findViewById(R.id.webView);

		// Returning true consumes every long press, so the WebView's own long-press handling never
		// runs.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.setHapticFeedbackEnabled(false);

		webView.setWebViewClient(new NTHWebViewClient());
		webView.setWebChromeClient(new NTHWebChromeClient());

		// NTH Agent String
		String agentStr = webView.getSettings().getUserAgentString() + " NINTH";
		// Pages can detect this app by the " NINTH" suffix on the default user agent.
		webView.getSettings().setUserAgentString(agentStr);

		// Cookie
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		cookieManager.setAcceptThirdPartyCookies(webView, true);

		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setTextZoom(100);

		webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		// This is a static switch, so it applies to every WebView in the process, not just this
		// one.
		WebView.setWebContentsDebuggingEnabled(true);

		// JavascriptBridge
		JavascriptBridge javascriptBridge = new JavascriptBridge();
		// Page script calls these as appConnector.clickButton() and so on; the methods run on the
		// WebView's bridge thread, not the UI thread.
		webView.addJavascriptInterface(javascriptBridge, "appConnector");
	}

	/**
	 * 일시정지
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Relies on the page defining app.soundsStop; if it doesn't, only the page's script fails.
		webView.loadUrl("javascript:app.soundsStop();");
	}

	public void onBackPressed() {
		// Sent on every back press, before and regardless of the decision below.
		webView.loadUrl("javascript:app.backEvt();");

		// A null URL becomes "", which splits to [""], so the last-element lookup below always has
		// an element.
		String[] curUrl = (webView.getUrl() == null ? "" : webView.getUrl()).split("/");

		if (webView.canGoBack()) {

			// The entry page ends the activity even with history: ".../b/index.html" finishes,
			// while ".../b/p2.html" goes back.
			if (curUrl[curUrl.length - 1].equals("index.html")) {
				finish();
			} else {
				webView.goBack();
			}

		} else {
			finish();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 웹뷰 클라이언트
	 */
	public class NTHWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.d("-----errorCode : ", "" + errorCode);
			Log.d("-----description : ", description);
			Log.d("-----failingUrl : ", failingUrl);
			// The toast shows the error_by_close text, then a new line with the code in brackets
			// followed by the description.
			Toast.makeText(context, context.getString(R.string.error_by_close) + "\n[" + errorCode + "]" + description, Toast.LENGTH_LONG).show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every branch returns true, so the WebView never navigates on its own; this method
			// decides every load.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				context.startActivity(intent);
				return true;
			} else if (url.startsWith("sms:")) {
				try {
					// "sms:0101?body=hi%20there" gives address "0101" and body "hi there". Without
					// a "?" there is no reSplit[1], so the catch falls back to ACTION_SENDTO with
					// the raw URL.
					String[] reSplit = url.replace("sms:", "").split("\\?");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setType("vnd.android-dir/mms-sms");
					intent.putExtra("address", reSplit[0]);
					intent.putExtra("sms_body", URLDecoder.decode(reSplit[1].replace("body=", "")));
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
				}
				return true;
			} else if (url.startsWith("mailto:")) {
				// The parsed recipient, body and subject go into the send intent as extras.
				MailTo mt = MailTo.parse(url);
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
				i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
				i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
				i.setType("message/rfc822");
				context.startActivity(i);
				return true;
			}

			// Non-special URLs load in this same WebView instead of opening a browser.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	/**
	 * 웹크롬 클라이언트
	 */
	public class NTHWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Confirmed at once, so the page's alert() returns without waiting for the user.
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// The page's confirm() waits on result; the dialog can't be dismissed without a
			// button, so exactly one of confirm or cancel is always called.
			new AlertDialog.Builder(context).setTitle(context.getString(R.string.alert)).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			}).setCancelable(false).create().show();

			return true;
		}
	}

	/**
	 * JavascriptBridge
	 */
	private class JavascriptBridge {

		public JavascriptBridge() {
		}

		@JavascriptInterface
		public void clickButton(){
			playButtonSound();
		}

		@JavascriptInterface
		public void close() {
			ContentsActivity.this.finish();
		}

		@JavascriptInterface
		public void toPortrait() {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		@JavascriptInterface
		public void toLandscape() { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); }

	}
}
