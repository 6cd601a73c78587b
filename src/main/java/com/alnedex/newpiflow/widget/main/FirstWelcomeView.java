/*
 * Shows a welcome page with an agreement checkbox and an agree button, then hands the screen to
 * the parent PiflowView. The constructor inflates the page and wires its controls. onFinishInflate
 * puts the page into the welcomeViewpage container and registers a FINISH_LOAD_DATA observer.
 * Agreeing while online posts START_RELOADING_DATA. The handover (hide, show the parent's content,
 * remove itself, unregister) runs either at once, when firstWelcome is false, or from the observer
 * once data has loaded.
 */
package com.alnedex.newpiflow.widget.main;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.se.NContext;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.Tools;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Welcome screen wrapping the ya_welcome layout. The agreement checkbox gates the agree button.
 * The view removes itself from its parent, which must be a PiflowView, on agree or when
 * FINISH_LOAD_DATA arrives, and then stops observing FINISH_LOAD_DATA.
 */
public class FirstWelcomeView extends FrameLayout implements View.OnClickListener {
    private final String TAG = "FirstWelcomeView" ;
	private Context context;
	private CheckBox cb;
	/**
	 * Static, so it is shared by every instance; onClick uses it to choose between handing over at
	 * once and waiting for FINISH_LOAD_DATA.
	 */
	public static boolean firstWelcome = true;
	private RelativeLayout verticalViewPager;
	private View main;
	private Button mainNext;
	private LayoutInflater inflater;
	private PagerAdapter adapter;
	private ArrayList<View> views;
	/**
	 * Kept so onClick can unregister the same observer instance that onFinishInflate registered.
	 */
	private Observer finishObserver;
	public FirstWelcomeView(Context context,AttributeSet attr) {
		super(context,attr);
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Runs in the constructor so that main already exists when onFinishInflate adds it to the
		// container.
		initMain();
	}
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogTools.d(TAG , "onFinishInflate") ;
        // welcomeViewpage is one of this view's own XML children, so it can only be looked up once
        // inflation has finished.
        verticalViewPager = (RelativeLayout)findViewById(R.id.welcomeViewpage);
        verticalViewPager.addView(main);
        // 接受完成数据加载的广播
        NContext.getInstance().getNotificationCenter().addObserver("FINISH_LOAD_DATA", finishObserver = new Observer(){
            @Override
            public void update(Observable observable, Object param) {
                LogTools.showLog("hui", "------33--firstWelcome----"+firstWelcome);
                setVisibility(View.GONE);
                // Reads the "welcome_new" flag from the launcher package context, defaulting to
                // true; when set, the parent builds its guide button before showing its content.
                boolean bool = Tools.getBooleanInformain("welcome_new", true,Tools.getLauncherPackageContext(getContext()));
                if(bool) {
                    ((PiflowView)getParent()).initGuideButton();
                }
                ((PiflowView)getParent()).showView();
                ((ViewGroup)getParent()).removeView(FirstWelcomeView.this) ;
                // Unregistering here stops further notifications from reaching a view that no
                // longer has a parent.
                NContext.getInstance().getNotificationCenter().removeObserver("FINISH_LOAD_DATA", this);
            }
        });
    }
    
	private void initMain() {
		// Inflated with a null root, so layout attributes on the XML root are not applied until
		// the page is added to welcomeViewpage.
		main = inflater.inflate(R.layout.ya_welcome, null);
		mainNext = (Button)main.findViewById(R.id.agree_btn);
		mainNext.setOnClickListener(this);
		cb = (CheckBox)main.findViewById(R.id.cb);
		View v = main.findViewById(R.id.welcome_bottom_ly);
		v.setOnClickListener(this);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The agree button is enabled only while the box is checked, so agreeing requires
				// the checkbox.
				if(isChecked) {
					mainNext.setEnabled(true);
					mainNext.setTextColor(Color.parseColor("#ffffff"));
				}else {
					mainNext.setEnabled(false);
					mainNext.setTextColor(Color.parseColor("#ff0000"));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int ids = v.getId();
		switch (ids) {
			case R.id.welcome_bottom_ly:
				// Flipping the checkbox fires the listener set in initMain, which enables or
				// disables the agree button to match.
				if(cb.isChecked())cb.setChecked(false);
				else cb.setChecked(true);
				break;
			case R.id.agree_btn:
				// Without a network only a toast appears; nothing is posted and the welcome page
				// stays.
				if(!NetWorkUtil.isNetworkAvailable(context)){
					ToastTools.showToast(context, R.string.network_exception);
				}else {
					// When firstWelcome is true this branch is skipped and the view stays until
					// the FINISH_LOAD_DATA observer hands over.
					if(!firstWelcome){
						LogTools.showLog("hui", "------00--firstWelcome----"+firstWelcome);
						setVisibility(View.GONE);
						((PiflowView)getParent()).showView();
						((PiflowView)getParent()).initGuideButton();
						((ViewGroup)getParent()).removeView(FirstWelcomeView.this) ;
						// Needed because the observer would otherwise run later on a detached view
						// whose getParent() is null.
						NContext.getInstance().getNotificationCenter().removeObserver("FINISH_LOAD_DATA", finishObserver);
					}
					//开始加载数据
					NContext.getInstance().getNotificationCenter().postNotification("START_RELOADING_DATA", null);
				}
				break;
			default:
				break;
		}
	}

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
