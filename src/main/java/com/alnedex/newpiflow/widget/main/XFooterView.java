/*
 * Draws a load-more footer as one line of centred text chosen by one of five states. In the
 * no-network state it uses a coloured background and adds an icon on each side of the text; every
 * other state uses a transparent background. setState swaps the text, remeasures it, recentres it
 * on the device width, builds the icons on first use and reapplies the theme colour, while onDraw
 * only paints what those fields hold. A click opens the system settings screen only in the
 * no-network state.
 */
package com.alnedex.newpiflow.widget.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.widget.FlowResource;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;

public class XFooterView extends View{
	
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;
	public final static int STATE_LOADING_ERROR = 3;
	public final static int STATE_NO_NETWORK = 4;
	
	
	private DrawFilter drawFilter;
	
	private String loadingText;
	
	private Drawable noNetworkIcon;
	private Drawable goIcon;
	
	private Rect noNetworkIconRect;
	private Rect goIconRect;
	
	private int iconW;
	
	private int iconPadding;
	
	/**当前状态*/
	private int mState = STATE_NORMAL;
	
	private int currentTheme;
	
	private Paint paint;
	
	private float loadingTextW;
	
	private int height;
	
	/**
	 * The baseline is computed once in the constructor from the height passed in.
	 */
	private float y;
	
	/**
	 * Stays 0 until setState receives a state other than the current one; since mState starts at
	 * normal, setState(STATE_NORMAL) alone leaves the text at the left edge.
	 */
	private float x;
	
	public XFooterView(Context context,int height,int theme) {
		super(context);
		
		this.height = height;

		loadingText = getResources().getString(R.string.load_more);
		
		iconW = getResources().getDimensionPixelSize(R.dimen.xfoot_icon_nonetwork_width);
		iconPadding = getResources().getDimensionPixelSize(R.dimen.xfoot_icon_nonetwork_padding);
		
		// 绘制时开启抗锯齿和位图过滤
		drawFilter = new PaintFlagsDrawFilter( 0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(FlowResource.TITLE_TEXT_SIZE);
	
		int textH = DensityUtil.dip2px(getContext(), 3);
		
		// Puts the baseline half a text size below the vertical centre, raised by 3 dp; for
		// example, height 100, size 40 and 3 dp = 6 px give 50 + 20 − 6 = 64.
		y = height / 2 + FlowResource.TITLE_TEXT_SIZE / 2
				- textH ;
		
		loadingTextW  =  paint.measureText(loadingText);
		
		// Sets the initial text colour from the theme and triggers the first redraw.
		setCurrentTheme(theme);
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(STATE_NO_NETWORK == mState){
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					// NEW_TASK lets the start work whatever kind of context the view holds.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				}
			}
		});
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.save();
		canvas.setDrawFilter(drawFilter);
		
		canvas.drawText(loadingText,x,y , paint);
		
		
		// The icons are drawn only in the no-network state, and only once setState has created
		// them.
		if(STATE_NO_NETWORK == mState){
			if(noNetworkIcon != null){
				noNetworkIcon.setBounds(noNetworkIconRect);
				noNetworkIcon.draw(canvas);
			}
			
			if(goIcon != null){
				goIcon.setBounds(goIconRect);
				goIcon.draw(canvas);
			}
		}
		canvas.restore();
	}
	
	public void setState(int state){
		// A repeated state is ignored, so no remeasure or redraw happens.
		if(state != mState){
			LogTools.showLog("footstate", "状态改变："+state);
			
			switch (state) {
			case STATE_NORMAL:
				loadingText = getResources().getString(R.string.load_more);
				setBackgroundColor(Color.TRANSPARENT);
				break;
			case STATE_READY:
				loadingText = getResources().getString(R.string.load_data_up);
				setBackgroundColor(Color.TRANSPARENT);
				break;
			case STATE_LOADING:
				loadingText = getResources().getString(R.string.load_more);
				setBackgroundColor(Color.TRANSPARENT);
				break;
			case STATE_LOADING_ERROR:
				loadingText = getResources().getString(R.string.load_error);
				setBackgroundColor(Color.TRANSPARENT);
				break;
			case STATE_NO_NETWORK:
				loadingText = getResources().getString(R.string.load_no_network);
				setBackgroundColor(getResources().getColor(R.color.no_network_bg));
				break;
				
			default:
				break;
			}
			
			loadingTextW    =  paint.measureText(loadingText);
			
			// mState must change before setCurrentTheme runs below, so the no-network white text
			// takes effect.
			mState = state;
			
			// Centres on the device width rather than this view's width; device width 1080 and
			// text width 300 give x = 390.
			x =  (DeviceConfig.getDeviceWidth()  - loadingTextW) / 2 ;
			
			if(STATE_NO_NETWORK == mState ){
				// The icon and its bounds are made once, from x and the text width at that moment,
				// and are reused on later entries into this state.
				if (noNetworkIcon == null) {
					noNetworkIcon = getResources().getDrawable(R.drawable.icon_noopen);
					// A square of side iconW sits left of the text with an iconPadding gap,
					// centred on height/2.
					noNetworkIconRect =new Rect((int) x-iconW-iconPadding,height/2 -iconW/2,(int) x-iconPadding,height/2 +iconW/2);
				}
				if(goIcon == null){
					// Mirrors the first icon on the right: it starts iconPadding past the text's
					// end.
					goIconRect =new Rect((int) (x+loadingTextW+iconPadding),height/2 -iconW/2,(int) (x+loadingTextW+iconW+iconPadding),height/2 +iconW/2);
					goIcon = getResources().getDrawable(R.drawable.icon_go);
				}
			}
			
			// Reapplies the stored theme so the colour matches the new state.
			setCurrentTheme(currentTheme);
		}
	}
	
	public void setCurrentTheme(int currentTheme) {
		this.currentTheme = currentTheme;
		
		// The dark theme gets white text and any other theme black.
		if(PiScrollView.THEME_BLACK == currentTheme){
			paint.setColor(Color.WHITE);
		}else{
			paint.setColor(Color.BLACK);
		}
		
		// The no-network state overrides the theme with white text.
		if(STATE_NO_NETWORK == mState ){
			paint.setColor(Color.WHITE);
		}
		
		invalidate();
	}
	
}
