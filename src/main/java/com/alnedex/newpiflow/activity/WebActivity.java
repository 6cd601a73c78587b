/*
 * Shows a web page named by the launching intent in a full-screen WebFragment. When the intent
 * marks the visit as an ad click, it also records ad details and reports them, with the page's
 * load progress, once the activity is destroyed. onCreate reads the extras and maps numeric page
 * and ad-type codes to enums. It adds the fragment only when none was restored. The back key and a
 * short, quick rightward swipe both end in finish, which clears the window and plays the zoom
 * transition.
 */
package com.alnedex.newpiflow.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.widget.WebFragment;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.PiflowInfoManager.ACTION;
import com.alnedex.se.PiflowInfoManager.ADTYPE;
import com.alnedex.se.PiflowInfoManager.PAGE;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

public class WebActivity extends BaseFragmentActivity{
	private String id;
	public static final String KEY_ID = "id";
	private PAGE page = PAGE.PAGE_A;
	private int from;
	public static final String KEY_PAGE = "page";
	
	public static final int PAGE_VALUE_1 = 1;
	public static final int PAGE_VALUE_2 = 2;
	
	private int type ;
	public static final String KEY_TYPE = "type";
	
	private String ua;
	
	private String rf;
	
	private int bp;
	
	private String opw;
	
	private long tm;
	public static final String KEY_TM = "tm";
	
    
    private String adid;
    public static final String KEY_ADID = "adid";
    
    private int pos;
    public static final String KEY_POS = "pos";
    
    private int adtypeId;
    public static final String KEY_ADTYPE = "adtype";
    private ADTYPE adtype = ADTYPE.ADTYPE_DEFAULT;
    
    private boolean isADUpdate;
    public static final String KEY_ISADUPDATE = "KEY_ISADUPDATE";
    
    private WebFragment webFragment;
    
    public static int first;
    public static boolean actionUpload;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(R.anim.activity_anim_zoom_in , R.anim.activity_anim_zoom_out);
		
		setContentView(R.layout.wpapp_detail_container);
        // Any exception here is swallowed, so setup still goes on to read the intent and show the
        // page.
        try
        {
        	setCustomActionBar();
        }
        catch (Exception e)
        {
        }
        
		Intent intent = getIntent();
		
		String url = intent.getStringExtra("web_url");
		// With no URL there is nothing to show. Returning here also leaves isADUpdate false, so
		// onDestroy sends no report.
		if(StringTools.isEmpty(url))
		{
			this.finish();
			return;
		}
		
		// These are static, so each new instance overwrites them class-wide. The defaults are 1
		// and true when the extras are absent.
		first = intent.getIntExtra("first", 1);
		actionUpload = intent.getBooleanExtra("actionUpload", true);
		ua = intent.getStringExtra("ua");
		rf = intent.getStringExtra("rf");
		bp = intent.getIntExtra("bp", 0);
		opw = intent.getStringExtra("opw");
		isADUpdate = intent.getBooleanExtra(KEY_ISADUPDATE, false);
		if(isADUpdate)
		{
			type = intent.getIntExtra(KEY_TYPE, -1);
			id = intent.getStringExtra(KEY_ID);
			from = intent.getIntExtra(KEY_PAGE, -1);
			// Any other code, including the -1 default, keeps the initial PAGE_A.
			if (from == PAGE_VALUE_1)
			{
				page = PAGE.PAGE_A;
			}
			else if (from == PAGE_VALUE_2)
			{
				page = PAGE.PAGE_B;
			}
			
			// This is the moment the ad page opened; it is handed to clickAd on destroy.
			tm = System.currentTimeMillis();
			adid = intent.getStringExtra(KEY_ADID);
			pos = intent.getIntExtra(KEY_POS, -1);
			
			adtypeId = intent.getIntExtra(KEY_ADTYPE, -1);
			// Codes 1 to 7 each pick an ad type, for example 4 gives ADTYPE_BOTTOM_SCROLL_AD. The
			// -1 default and unknown codes leave adtype at ADTYPE_DEFAULT.
			if(adtypeId != -1)
			{
				switch (adtypeId)
				{
				case 1:
					adtype = ADTYPE.ADTYPE_TOP_BANNER;
					break;
				case 2:
					adtype = ADTYPE.ADTYPE_BOTTOM_BANNER;
					break;
				case 3:
					adtype = ADTYPE.ADTYPE_RECOMMEND;
					break;
				case 4:
					adtype = ADTYPE.ADTYPE_BOTTOM_SCROLL_AD;
					break;
				case 5:
					adtype = ADTYPE.ADTYPE_BOTTOM_ADS;
					break;
				case 6:
					adtype = ADTYPE.ADTYPE_COMMENT_BANNER;
					break;
				case 7:
					adtype = ADTYPE.ADTYPE_DEFAULT;
					break;

				default:
					break;
				}
			}
		}
		
		// A recreated activity gets its fragment back from the saved state; only a new one adds it.
		webFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (webFragment == null) {
			webFragment = WebFragment.newInstance(url, ua, rf, bp,opw);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, webFragment)
			.commit();
		}
	}

    @SuppressWarnings("deprecation")
	private void setCustomActionBar()
    {
        // Only logs whether the window has an action bar and loads two drawables without keeping
        // them.
        ActionBar actionBar = getActionBar();
        if(actionBar == null){
        	LogTools.showLogR("WebActivity, setCustomActionBar(), actionBar == null");
        }
        if (actionBar != null)
        {
        	LogTools.showLogR("WebActivity, setCustomActionBar(), actionBar != null");
        	this.getResources().getDrawable(R.drawable.ic_web_back);
        	this.getResources().getDrawable(R.drawable.ic_web_reset);
        }
    }
	/**
	 * The base-class hooks below are left empty; all setup happens in onCreate.
	 */
	@Override
	protected void initViews()
	{


	}
	@Override
	protected void initData()
	{

	}
	@Override
	protected void initMembers()
	{

	}
	@Override
	protected void init()
	{

	}
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the fragment's history first and closes the activity only when goBack reports
		// nothing left. super is not called for back, so with no fragment the key does nothing.
		boolean onKeyDown;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			if(webFragment != null){
				if(!webFragment.goBack()){
					finish();
				}
			}
			onKeyDown = false;
			break;
		default:
			onKeyDown = super.onKeyDown(keyCode, event);
			break;
		}
		return onKeyDown;
    }

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	/**
	 * These hold the gesture's start point, latest move point and start and end times across the
	 * events of one touch.
	 */
	float x = 0, y = 0, mX = 0, mY = 0;
	
	double starttime = 0;
	
	double endtime = 0;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction()) {         

		case MotionEvent.ACTION_DOWN:             	 
			x = ev.getX();                 
			y = ev.getY();                 
			// A gesture with no move ends where it began.
			mX = x;
			mY = y;
			starttime=System.currentTimeMillis();			
			break;         

		case MotionEvent.ACTION_MOVE:                 
			mX = ev.getX();                 
			mY = ev.getY();                 
			break;

		case MotionEvent.ACTION_UP:
			endtime=System.currentTimeMillis();
			//滑动的距离比较短，时间比较短。
			if(Math.abs(mY - y) < 100 && (mX - x > 100) && endtime-starttime < 400 ) {                
				finish();
				return false;
			}         
			break;

		default:             
			break;
		} 
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	   public void finish() {
	      // Emptying the decor view takes the web content off screen at once. The transition is
	      // set after super.finish so it applies to this exit.
	      ViewGroup view = (ViewGroup) getWindow().getDecorView();
	      view.removeAllViews();
	      super.finish();
	      overridePendingTransition(R.anim.activity_anim_zoom_in , R.anim.activity_anim_zoom_out);
	   }
	
	@Override
	protected void onDestroy()
	{
		// Reports with the values captured in onCreate and the fragment's current progress.
		// webFragment is assigned later in the same onCreate run that sets isADUpdate.
		if(isADUpdate)
		{
			PiflowInfoManager pm = new PiflowInfoManager(this);
			pm.clickAd(id, adid, page, ACTION.ACTION_LINK, webFragment.getProgress(), tm, type, pos, adtype);
		}
		super.onDestroy();
	}
}
