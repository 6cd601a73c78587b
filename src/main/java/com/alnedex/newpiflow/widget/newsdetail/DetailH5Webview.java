/*
 * Hosts an article's web page inside a header bar whose back button finishes the hosting Activity
 * and whose reset button clears and reloads the page. webviewloaddata wires the WebView's touch,
 * progress and navigation handlers, then loads mHUrl through WebViewToolsBiz. State is shared
 * across these handlers: isWebLoading blocks reloads while a page is in flight,
 * isWebViewPageFinish decides whether touches reach the page, and isWebClick marks that the next
 * navigation came from a user tap. Page and touch events are reported to the owner through
 * DetailH5Callback, which setDetailH5Callback should set before loading begins.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.activity.WebActivity;
import com.alnedex.newpiflow.biz.WebViewToolsBiz;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

public class DetailH5Webview extends LinearLayout implements View.OnClickListener {

	private View thisView;
	private DetailWebView mWebView;   
	private ImageView goback, reset;
	private EditText urlEt;
	private ProgressBar webPb;

	private String mHUrl;

	private DetailH5Callback mDetailH5Callback;

	/** 初始化 当前上下文 **/
	private Context mContext;

	private String ua;

	private String rf;

	private int bp;

	private String opw;

	/**
	 * Set only after a load finishes without an error; while false, the touch listener swallows
	 * touches and redirects are followed in place.
	 */
	private boolean isWebViewPageFinish; //判断当前网页是否加载
	private boolean isWebViewLoadError; 
	/**
	 * Time of the last WebActivity launch, used to ignore a second launch within one second.
	 */
	private long webClickTime;
	private boolean isWebClick;
	/**
	 * Time of the last accepted reset, used to ignore reset taps closer than one second apart.
	 */
	private long webRefreshTime;
	private boolean isWebLoading; //当前网页是否正在加载
	private View mWebLine;//webview底部那条线
	
	private boolean selfShowing;
	/**
	 * Counts finished loads seen while shown; updateFlowRead fires only while it is zero, and
	 * webViewFinishCountadd can raise it from outside to suppress that call.
	 */
	private int webViewFinishCount;

	public DetailH5Webview(Context context, String hUrl,String ua1, String rf1, int bp1, String opw1) {
		super(context);
		init(context, hUrl, ua1, rf1, bp1, opw1);
	}

	private void init(Context context, String hUrl,String ua1, String rf1, int bp1, String opw1) {
		mContext = context;
		mHUrl = hUrl;
		ua = ua1;
		rf = rf1;
		bp = bp1;
		opw = opw1;
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		setOrientation(LinearLayout.VERTICAL);
		thisView = inflater.inflate(R.layout.ya_detail_h5_webview, this);
		goback = (ImageView) thisView.findViewById(R.id.goback);
		reset = (ImageView) thisView.findViewById(R.id.reset);
		urlEt = (EditText) thisView.findViewById(R.id.detail_action_bar_et);
		
		// Restores the original URL whenever the field loses focus, so edits typed into it are
		// discarded and never navigate.
		urlEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					setUrlEtText();
				}
			}
		});
		
		urlEt.setSelected(true);
		setUrlEtText();
		
		webPb = (ProgressBar) thisView.findViewById(R.id.wf_web_loadingpb);
		mWebView = (DetailWebView) findViewById(R.id.detail_webview);
		mWebLine = findViewById(R.id.web_line);

		goback.setOnClickListener(this);
		reset.setOnClickListener(this);

	}
	
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			((Activity) mContext).finish();
			break;
		case R.id.reset:
			if (mWebView != null) {
				// Debounce: a tap 600 ms after the last accepted reset is ignored; one after 1200
				// ms clears the page and asks the owner to reload.
				if (Math.abs(System.currentTimeMillis() - webRefreshTime) > 1000) {
					if(mDetailH5Callback != null){
						mDetailH5Callback.setloadSuccessFalse();
					}
					
					isWebViewPageFinish = false;
					isWebClick = false; 
					mWebView.stopLoading();
					mWebView.removeAllViews();
					mWebView.clearCache(true);
					mWebView.clearHistory();
					// Cleared so that a following webviewloaddata is not skipped by its
					// isWebLoading guard.
					isWebLoading = false;
					// 刷新
					if(mDetailH5Callback != null){
						mDetailH5Callback.loadAllData(); 
					}
					webRefreshTime = System.currentTimeMillis();
				}
			}
			break;
		default:
			break;  
		}

	}

 

	private void setUrlEtText() {
		urlEt.setText(mHUrl);
	}

	public void setDetailH5Callback(DetailH5Callback mDetailH5Callback) {
		this.mDetailH5Callback = mDetailH5Callback;
	}

	public void webviewloaddata() {
		if (mWebView != null) {
			// Skipped while a page is loading. onPageStarted and onProgressChanged below 100 set
			// isWebLoading; onPageFinished and progress 100 clear it.
			if (!isWebLoading) {   

				mWebView.setVisibility(View.VISIBLE);
				mWebView.requestLayout();
				mWebView.onResume();
				mWebView.resumeTimers();

				// Each call installs fresh listeners and clients, replacing any from an earlier
				// call.
				mWebView.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							if (mDetailH5Callback != null) {
								mDetailH5Callback.saveDetailDurationTouchCount();
							}
							LogTools.showLog("web_click", "点击了 : ");
							if (isWebViewPageFinish) {
								// Only a touch after the page has finished counts as a user tap
								// for shouldOverrideUrlLoading.
								isWebClick = true;
							}
							break;

						default:
							break;
						}
						// Returning true consumes the touch so the WebView never sees it until the
						// page has finished loading.
						return isWebViewPageFinish ? false : true;
					}
				});

				mWebView.setWebChromeClient(new WebChromeClient() {

					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// Runs on every progress update above 50, so the owner may get several
						// calls for one load.
						if (newProgress > 50 && selfShowing) {
							if (mDetailH5Callback != null) {
								mDetailH5Callback.recordDetailDurationInfo();
							}
						}
						
						if (webPb != null) {
							webPb.setProgress(newProgress);
							if (newProgress >= 100) {
								webPb.setVisibility(View.INVISIBLE);
							} else {
								webPb.setVisibility(View.VISIBLE);
							}
						}
						LogTools.showLog("web_click", "onProgressChanged : "
								+ newProgress); 
						isWebLoading = newProgress < 100;
						super.onProgressChanged(view, newProgress);
					}
				});

				mWebView.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageFinished(WebView view, String url) {
						// A load that reported onReceivedError still clears isWebLoading but does
						// not mark the page finished or notify loadData.
						if (!isWebViewLoadError) {
							isWebViewPageFinish = true;
							if(mDetailH5Callback!=null){
								mDetailH5Callback.loadData();	
							}
						} 
						// Gated on the count so the read is reported once, for the first finish
						// while this view is shown.
						if(selfShowing && webViewFinishCount == 0){
							if (mDetailH5Callback != null) {
								mDetailH5Callback.updateFlowRead();
							}
							webViewFinishCount ++;
						}
						
						super.onPageFinished(view, url);
						isWebLoading = false;
						LogTools.showLog("web_click", "onPageFinished time: "
								+ System.currentTimeMillis() + " url: " + url
								+ " isWebViewPageFinish : "
								+ isWebViewPageFinish);
					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						LogTools.showLog("web_click", "onPageStarted : ");
						isWebViewPageFinish = false;
						isWebLoading = true;
						isWebViewLoadError = false;
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						LogTools.showLog("web_click", "onReceivedError : ");
						isWebViewLoadError = true;
						super.onReceivedError(view, errorCode, description,
								failingUrl);
					}

					// Always returns true, so the WebView never navigates by itself; this method
					// decides every navigation.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						LogTools.showLog("HitTestResult", "shouldOverrideUrlLoading url : " + url);
						// The flag is consumed here, so one tap opens at most one link.
						if (isWebClick) {
							isWebClick = false;
							// A URL beginning with tel opens the dialer instead of a new page.
							if (url.indexOf("tel") == 0) {
								try {
									Intent intent = new Intent(
											Intent.ACTION_DIAL, Uri.parse(url));
									mContext.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else if (Math.abs(System.currentTimeMillis()
									- webClickTime) > 1000) {
								Intent intent = new Intent(mContext,
										WebActivity.class);
								intent.putExtra("web_url", url);
								intent.putExtra("ua", ua);
								intent.putExtra("rf", rf);
								intent.putExtra("bp", bp);
								intent.putExtra("opw", opw);
								mContext.startActivity(intent);

								webClickTime = System.currentTimeMillis();
							}
						} else if (!isWebClick && !isWebViewPageFinish) {
							isWebViewPageFinish = false;
							LogTools.showLog("web_click",
									"shouldOverrideUrlLoading  url: " + url
											+ " isWebViewPageFinish : "
											+ isWebViewPageFinish);
							WebViewToolsBiz.loadUrl(
									mContext, url, ua, rf, bp, opw, view);
						}

						return true;
					}

				});
				
				// An empty URL loads nothing and reports loadFail instead.
				if (StringTools.isNotEmpty(mHUrl)) {
					if(urlEt != null){
						urlEt.setText(mHUrl);
					}

					WebViewToolsBiz.loadUrl(mContext, mHUrl, ua, 
						    rf, bp, opw, mWebView); 
				} else {
					if (mDetailH5Callback != null) {
						mDetailH5Callback.loadFail();
					}
				}
				LogTools.showLog("web", "url: " + mHUrl);
			}
		}
	}
	
	public interface DetailH5Callback {
		void loadData();

		void loadAllData();
		
		void startClickReset();
		
		void loadFail();

		void saveDetailDurationTouchCount();

		void recordDetailDurationInfo(); 
		
		void updateFlowRead();
		
		void setloadSuccessFalse(); 
	}

	public void setSelfShowing(boolean selfShowing) {
		this.selfShowing = selfShowing;
	}
	
	public void showBottomLine(){
		mWebLine.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reloads mHUrl without re-registering the listeners, and does nothing while a load is in
	 * progress.
	 */
	public void loadUrl(){
		if(!isWebLoading){ 
			isWebClick = false;
			WebViewToolsBiz.loadUrl(
					mContext, mHUrl, ua, rf, bp, opw, mWebView);
			isWebClick = false;
		} 
	}

	public void webLoadAllData(){
		isWebClick = false;
		webviewloaddata();
	}
	
	public int getWebViewFinishCount(){
		return webViewFinishCount;
	}
	
	public void webViewFinishCountadd(){
		webViewFinishCount++;
	}
	
	public void webViewOnResume() {
		mWebView.onResume();
		mWebView.resumeTimers();
	}
	
	public void webViewOnPause() {
		mWebView.onPause();
		mWebView.pauseTimers(); 
	}
	
	/**
	 * After destroy the WebView cannot be used again; exceptions during teardown are logged only.
	 */
	public void release(){
		try {
			if (mWebView != null) {
				mWebView.stopLoading();
				mWebView.removeAllViews();
				mWebView.clearCache(true);  
				mWebView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}  
	}
}
