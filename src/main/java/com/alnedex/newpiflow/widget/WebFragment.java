/*
 * Shows one web page inside a fragment. The URL and request extras go into the arguments bundle in
 * newInstance and are read back in onCreate. The views are bound in onCreateView, and the WebView
 * is set up and loaded in onActivityCreated, so this lifecycle order is required. A WebViewClient
 * sends phone links to the dialer, a WebChromeClient drives the progress bar and the shared
 * progress and loading fields, and a download listener hands downloads to other apps. The WebView
 * pauses and resumes with the fragment, and onDestroy releases the wake lock and destroys the
 * WebView.
 */
package com.alnedex.newpiflow.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.biz.WebViewToolsBiz;
import com.alnedex.se.tools.LogTools;

/**
 * The fragment is its own click listener, so the title-bar back and refresh buttons share the
 * onClick handler below.
 */
public class WebFragment extends Fragment implements View.OnClickListener {
	/**
	 * Bundle key for the page URL; the other extras use the literal keys "ua", "rf", "bp" and
	 * "opw", which newInstance and onCreate must keep identical.
	 */
	private static final String DATA_URL = "data_url";
	private static final String TAG = "WebFragment";
	private Context context;
	private WebView webView;
	private String webUrl;
	/**
	 * Last percentage from onProgressChanged, 0 to 100, returned by getProgress; stays 0 until the
	 * first report.
	 */
	private int progress;
	private ProgressBar loadBar;
	/**
	 * Set true when a navigation or page start begins, and false when progress reaches 100.
	 */
	private boolean loading;
	private PowerManager powerManager;
	/**
	 * Created on first use in getDefaultVideoPoster; stays null if no video poster is ever
	 * requested.
	 */
	private PowerManager.WakeLock wakeLock;
	
	// 蓝线
	private View blueLine;
	// title栏返回按钮
	private ImageView backIv;
	// title栏刷新按钮
	private ImageView refreshIv;
	
	private String userAgent;
	private String referer;
	private int bp;
	
	private int mShortAnimationDuration;
	
	private String opw;
	

	/**
	 * Values go into the arguments Bundle rather than fields, so the framework can rebuild the
	 * fragment with the same values; they reach WebViewToolsBiz.loadUrl unchanged.
	 */
	public static WebFragment newInstance(String url,String ua,String rf,int bp,String opw) {
		WebFragment f = new WebFragment();
		Bundle b = new Bundle();
		b.putString(DATA_URL, url);
		b.putString("ua",ua);
		b.putString("rf",rf);
		b.putInt("bp",bp);
		b.putString("opw", opw);
		f.setArguments(b);
		LogTools.showLog(TAG, "url:" + url);
		return f;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// getArguments() holds these keys when the fragment was built by newInstance; bp falls
		// back to 0 when the key is absent.
		webUrl = getArguments().getString(DATA_URL);
		userAgent = getArguments().getString("ua");
		referer = getArguments().getString("rf");
		bp = getArguments().getInt("bp",0);
		opw = getArguments().getString("opw");
		mShortAnimationDuration = getResources().getInteger( android.R.integer.config_shortAnimTime);
		powerManager=(PowerManager) context.getSystemService(Context.POWER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wpg_wf_news_web_fragment, container, false);
		webView = (WebView) view.findViewById(R.id.wf_web_webView);
		loadBar = (ProgressBar) view.findViewById(R.id.wf_web_loadingpb);
		backIv = (ImageView) view.findViewById(R.id.wf_iv_back);
		blueLine = view.findViewById(R.id.wf_iv_blue_line);
		refreshIv = (ImageView) view.findViewById(R.id.wf_iv_refresh);
		
		// The progress bar starts hidden and is shown by the first onProgressChanged call.
		blueLine.setVisibility(View.GONE);
		loadBar.setVisibility(View.GONE);
		refreshIv.setVisibility(View.VISIBLE);

		backIv.setOnClickListener(this);
		refreshIv.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogTools.showLog(TAG, "webView:" + webView);

		// If the layout has no view with the WebView id, nothing is configured or loaded.
		if (webView != null) {
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setDrawingCacheEnabled(true);
			WebSettings set = webView.getSettings();
			set.setJavaScriptEnabled(true);
			set.setPluginState(WebSettings.PluginState.ON);
			set.setSupportZoom(true);
			set.setUseWideViewPort(true); //支持wide viewport
			set.setLoadWithOverviewMode(true); //是否缩小加载
			set.setBuiltInZoomControls(true); 
			set.setDomStorageEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					LogTools.showLog(TAG, "shouldOverrideUrlLoading:" + url);
					// result starts true, so a tel link counts as handled and the WebView does not
					// load it, even when the dialer fails to start; other URLs take the base
					// decision, which lets the WebView load them itself.
					boolean result = true;

					// phone links open the dialer
					if (url.indexOf("tel") == 0) {
						Intent intent;
						try {
							intent = new Intent(
									android.content.Intent.ACTION_DIAL, Uri
											.parse(url));
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						loading = true;
						result = super.shouldOverrideUrlLoading(view, url);
					}
					return result;

				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					loading = true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					LogTools.showLog(TAG, "onPageFinished");
				}

			});
			
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					LogTools.showLog(TAG, "onProgressChanged:" + newProgress);
					// isShown also checks the parents' visibility, so setVisibility is called on
					// each report until the bar actually appears.
					if (!loadBar.isShown()) {
						loadBar.setVisibility(View.VISIBLE);
					}
					loadBar.setProgress(newProgress);
					progress = newProgress;

					// At 100 the bar hides again; reports of 10, 60 and 100 leave progress at 100
					// and loading false.
					if (newProgress == 100) {
						loading = false;
						loadBar.setVisibility(View.GONE);

					}
				}
				
				@Override
				public View getVideoLoadingProgressView() {
					LogTools.showLog(TAG, "----getVideoLoadingProgressView View:"+super.getVideoLoadingProgressView());
					return super.getVideoLoadingProgressView();
				}
				
				@Override
				public void onShowCustomView(View view,
						CustomViewCallback callback) {
					LogTools.showLog(TAG, "----onShowCustomView 2View:"+view);
					super.onShowCustomView(view, callback);
				}
				
				@Override
				public void onShowCustomView(View view, int requestedOrientation,
						CustomViewCallback callback) {
					LogTools.showLog(TAG, "----onShowCustomView 3View:"+view);
					super.onShowCustomView(view, requestedOrientation, callback);
				}
				
				@Override
				public boolean onJsAlert(WebView view, String url,
						String message, JsResult result) {
					LogTools.showLog(TAG, "----onJsAlert message:"+message);
					return super.onJsAlert(view, url, message, result);
				}
				
				@Override
				public boolean onJsConfirm(WebView view, String url,
						String message, JsResult result) {
					LogTools.showLog(TAG, "----onJsConfirm message:"+message);
					return super.onJsConfirm(view, url, message, result);
				}
				
				@Override
				public boolean onJsPrompt(WebView view, String url,
						String message, String defaultValue, JsPromptResult result) {
					LogTools.showLog(TAG, "----onJsPrompt message:"+message);
					return super.onJsPrompt(view, url, message, defaultValue, result);
				}
				
				@Override
				public boolean onJsBeforeUnload(WebView view, String url,
						String message, JsResult result) {
					LogTools.showLog(TAG, "----onJsBeforeUnload message:"+message);
					return super.onJsBeforeUnload(view, url, message, result);
				}
				
				@Override
				public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
					LogTools.showLog(TAG, "----onConsoleMessage consoleMessage:"+consoleMessage.message()+" lineNum:"+consoleMessage.lineNumber() + " sourceId:"+consoleMessage.sourceId()+" messageLevel:"+consoleMessage.messageLevel());
					// Returning true marks the message as handled, so it is only logged here and
					// not passed on to the default console output.
					return true;
				}
				
				@Override
				public Bitmap getDefaultVideoPoster() {
					// keep the screen on while a video is shown
					if (wakeLock == null) {
						wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
						// Taken once and held until onDestroy releases it, so the screen stays
						// bright for the rest of the fragment's life.
						wakeLock.acquire();
					}
					return super.getDefaultVideoPoster();
				}

			});
			// Downloads are not saved here; the listener below hands them to other apps.
			webView.setDownloadListener(new WebviewDownloadListener());
				// The first load goes through WebViewToolsBiz with the user agent, referer and
				// other extras; the refresh paths below call webView.loadUrl with webUrl alone.
				WebViewToolsBiz.loadUrl(getActivity(), webUrl,userAgent,referer,bp,opw, webView);

		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// resumeTimers undoes the pauseTimers call in onPause; pauseTimers acts on every WebView
		// in the process, so the two calls must stay paired.
		webView.onResume();
		webView.resumeTimers();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
		webView.onPause();
		webView.pauseTimers();
	}

	/**
	 * Returns true only when the WebView had history to step back into; false tells the caller to
	 * handle the back press itself.
	 */
	public boolean goBack() {
		boolean backed = false;
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			backed = true;
		}
		return backed;
	}

	private class WebviewDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			LogTools.showLog("WebFragment", "url:" + url);
			LogTools.showLog("WebFragment", " userAgent:" + userAgent);
			LogTools.showLog("WebFragment", "contentDisposition:"	+ contentDisposition);
			LogTools.showLog("WebFragment", "mimetype:" + mimetype);
			LogTools.showLog("WebFragment", "contentLength:" + contentLength);

			// Both branches hand the URL to another app; media types also pass the mimetype so a
			// matching player can be chosen. With no app for it, nothing opens.
			try {
				// contains matches any type with these words, such as "video/mp4" or "audio/mpeg".
				if (mimetype.contains("audio") || mimetype.contains("video")) {
					Intent intent=new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), mimetype);
					startActivity(intent);
				}else{
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The wake lock is released before the WebView goes; when it was never created, this step
		// is skipped.
		if (wakeLock!=null) wakeLock.release();
		if (webView != null) {
			LogTools.showLog("wf", "onDestroy 销毁webView");
			webView.destroy();
			// With the field null, goBack and refresh do nothing after destruction.
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Back closes the whole activity instead of stepping back in page history; refresh reloads
		// the URL from the arguments, not the page now shown.
		if (v.getId() == R.id.wf_iv_back) {
			this.getActivity().finish();
		} else if (v.getId() == R.id.wf_iv_refresh) {
			webView.stopLoading();
			webView.loadUrl(webUrl);
		} 
	}
	
	/**
	 * Does the same reload as the refresh button, but with a null check, so it is safe to call
	 * after onDestroy; stopLoading first cancels any load still running.
	 */
	public void refresh(){
		if(webView!=null){
			webView.stopLoading();
			webView.loadUrl(webUrl);
		}
	}
	
	/**
	 * Returns the last value stored by onProgressChanged; it is not reset when a new load starts.
	 */
	public int getProgress(){
		return progress;
	}

}
