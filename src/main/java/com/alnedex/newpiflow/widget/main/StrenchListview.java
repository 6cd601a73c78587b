/*
 * Stacks PiWindowView pages vertically above a footer and trims the oldest page once scrolling
 * settles. setPiData appends a page for each PiData, adds its news to DataPool and schedules
 * removeTop. onScrolling marks drawing and restarts a 45 ms timer, and when that timer fires
 * mScrollingHandler sends CAN_REMOVE to mRemoveChild, which drops the first page if more than
 * CACHECOUNT pages are held and the last scroll position lies outside it. Images load through a
 * Volley ImageLoader backed by an in-memory map, which recycleBitmap and getBitmapFromCache also
 * use. onMeasure sums page heights and the footer into mTotalHeight, which onLayout uses to place
 * the footer.
 */
package com.alnedex.newpiflow.widget.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.alnedex.newpiflow.model.DataPool;
import com.alnedex.newpiflow.model.PiData;
import com.alnedex.newpiflow.model.PiDataItem;
import com.alnedex.newpiflow.widget.FlowResource;
import com.alnedex.newpiflow.widget.other.FirstCollectionPopupWindow;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.Tools;
import com.android.volley.RequestQueue;
import com.alnedex.se.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 用于管理所有的WindowView
 * 
 * {@link #setPiData(PiData, int, int)}
 * */
@SuppressLint("NewApi")
public class StrenchListview extends ViewGroup {
	
	private static final String TAG = "StrenchListview";
	/**
	 * The first page is removed only when more than 3 are held, so adding the fourth page is the
	 * first point at which trimming can happen.
	 */
	public static final int CACHECOUNT=3;
	
	private int footerHeight;
	private XFooterView footerView;
	private boolean mIsDetached;
	private boolean mIsDrawing;
	private static final  int MAX_CHILD_INDEX = 12;
	/**
	 * drawChild animates while this is at most 12, which gives 13 animated draws; removeAllItem
	 * and removeAllStayFist reset it to 0.
	 */
	private int childIndex ;
	private Handler uiHandler;
	public LinkedList<PiWindowView> mWindowView;
	public  int mTotalHeight ;
	private int mLastScrollY;
	private static final int CAN_REMOVE = 0x00;
	private Handler mRemoveChild = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CAN_REMOVE:
				// Does nothing while scrolling is still marked as drawing, or when no pages are
				// held.
				if(mWindowView==null||mWindowView.size()==0||mIsDrawing ){
					return ;
				}
				// Example: with four pages and the last scroll position inside the second page,
				// the first page is not the one in view and is removed.
				if(mWindowView.size()>CACHECOUNT&&!mWindowView.getFirst().isContainMe(mLastScrollY)){
					PiWindowView piWindowView = mWindowView.removeFirst();
					LogTools.showLog(TAG, "开始移除数据 piWindowView:" + piWindowView);
					// Undoes the addFlowNews that setPiData made for this page.
					DataPool.newInstance().removeFlowNews(piWindowView.mPiData.getFlowNews());
					piWindowView.onDetacheFromWindow();
					// Restacks the rest from 0: pages 800 and 600 high go to 0–800 and 800–1400.
					int top = 0;
					for(int i = 0;i< mWindowView.size();i++){
						PiWindowView windowView = mWindowView.get(i);
						windowView.Layout(0, top, windowView.mWidth, windowView.mHeight+top);
						top+=windowView.mHeight;
					}
					// Everything moved up by the removed height, so the parent ScrollView scrolls
					// back by that height: 2000 becomes 1200 after an 800-high page is removed,
					// and the visible content stays put.
					if (StrenchListview.this.getParent() != null) {
						((ScrollView)StrenchListview.this.getParent()).scrollBy(0, -piWindowView.mHeight);      
					} 
					
				}
				break;

			default:
				break;
			}
			
		}
	};
	
	
	/**
	 * Any message means scrolling has stopped; onScrolling cancels the pending message each time,
	 * so this fires only after 45 ms without a scroll.
	 */
	public Handler mScrollingHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			StrenchListview.this.mIsDrawing = false;
			LogTools.showLog(TAG, "静止了");
			mRemoveChild.sendEmptyMessage(CAN_REMOVE);
		}
	};
	
	private boolean isFirstSetdata = true;

	public FirstCollectionPopupWindow getFirstCollectionPopupWindow() {
		return firstCollectionPopupWindow;
	}

	private FirstCollectionPopupWindow firstCollectionPopupWindow;
	
	public int getWindowSize(){
		return mWindowView.size();
	}
	
	
	//实现所有的数据缓冲操作
	private HashMap<String,Bitmap> cache ;
	private RequestQueue requestQueue;
	private ImageLoader.ImageCache imageCache;
	private ImageLoader imageLoader;
	
	public StrenchListview(Context context,Handler handler) {
		super(context);
		uiHandler = handler;
		mWindowView = new LinkedList<PiWindowView>();
		firstCollectionPopupWindow = new FirstCollectionPopupWindow(getContext());
		// Keyed by ImageLoader.getCacheKey(url, width, height); 30 is only the initial capacity,
		// and nothing here limits the size.
		cache = new HashMap<String, Bitmap>(CACHECOUNT*10);
		requestQueue = Volley.newRequestQueue(getContext()) ;
		imageCache = new ImageLoader.ImageCache() {
			
			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);  
			}
			
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}
		};
		imageLoader = new ImageLoader(requestQueue,imageCache);
		// Defaults to true, so the first qualifying page shows the prompt.
		showPrompt = Tools.getBooleanInformain("showPrompt", true,
				Tools.getLauncherPackageContext(getContext()));
	}
	
	@Override
	protected boolean drawChild(final Canvas canvas, final View child,
			long drawingTime) {
		child.setLayerType(View.LAYER_TYPE_NONE, null);
		if (childIndex<=MAX_CHILD_INDEX) {
			childIndex ++;//动画仅运行有限次
			// Untagged children skip the animation but still count toward childIndex.
			PiDataItem piDataItem = (PiDataItem) child.getTag();
			if (piDataItem!=null) {
				child.startAnimation(piDataItem.getIn3dAnim(true, indexOfChild(child)));
				piDataItem.setInAnimed(true);
			 }
		}
        return super.drawChild(canvas, child, drawingTime);
       
	}
	
	 public void recycleBitmap(String url, int widht, int height) {
		// The key includes the size, so only a bitmap loaded at this exact width and height is
		// found; removing it before recycle stops the loader from handing out a recycled bitmap.
		String key = ImageLoader.getCacheKey(url,widht,height);
		if (cache!=null&&cache.containsKey(key)) {
			Bitmap bitmap = cache.remove(key);
			bitmap.recycle();
			LogTools.showLog("bitmap", "recycle bitmap:" + bitmap);
		}
	}
	 
	 
	public Bitmap getBitmapFromCache(String url,int width,int height) {
		  String key = ImageLoader.getCacheKey(url,width,height);
		  return cache!=null&&cache.containsKey(key) ? cache.get(key) : null; 
	}

	public boolean ismIsDrawing() {
		return mIsDrawing;
	}

    private boolean showPrompt;
	
	/**为管理WindowView的容器填充数据 
	 * @param piData */
	public void setPiData(PiData piData,int currentTheme , int count){
		LogTools.showLog("lhc", "setPiData piData:" + piData);
		if (piData != null) {
			// The footer is created on the first non-null data, using the theme in effect at that
			// time.
			if (footerView == null) {
				footerHeight = FlowResource.MAIN_LOAD_MORE_TEXT_HEIGHT;
				footerView = new XFooterView(getContext(),footerHeight,currentTheme) ;
				addView(footerView);
			}
			PiWindowView windowView;
			// The prompt page appears once, for the first page with count of at least 2, and the
			// saved false keeps it off in later sessions.
			if(count>=2&&showPrompt){
				windowView = new PiWindowView(StrenchListview.this,imageLoader,currentTheme,true);
				showPrompt = false;
				Tools.setBooleaninformain("showPrompt", false,
						Tools.getLauncherPackageContext(getContext()));
			}else{
				windowView = new PiWindowView(StrenchListview.this,imageLoader,currentTheme,false);
			}
			windowView.setTTData(piData);
			mWindowView.add(windowView);
			DataPool.newInstance().addFlowNews(piData.getFlowNews());
			// Queues the trim check 20 ms later, after LOAD_OK has been sent; a null piData sends
			// no LOAD_OK.
			removeTop();
			uiHandler.sendEmptyMessage(PiScrollView.LOAD_OK);
		}
	}

	public void setFootState(int state) {
		if (footerView!=null) {
			footerView.setState(state);
		}
	}
	
	public void getBitmapFromLocal(PiData piData) {
		
	}

	public void removeTop() {
		mRemoveChild.sendEmptyMessageDelayed(CAN_REMOVE, 20);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing is skipped while detached.
		if (!mIsDetached) {
			super.dispatchDraw(canvas);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LogTools.showLog(TAG, "onAttachedToWindow");
		mIsDetached = false;
		
		if (isFirstSetdata) {
			isFirstSetdata = false;
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mIsDetached = true;
		LogTools.showLog(TAG, "onDetachedFromWindow");
	}
	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		LogTools.showLog(TAG, "-----------------onLayout-------------------");
			int top = 0;
			for (int i = 0;i<mWindowView.size();i++) {
				PiWindowView windowView = mWindowView.get(i);
				windowView.Layout(0, top, windowView.mWidth, windowView.mHeight+top);
				top+=windowView.mHeight;
			}
			if (footerView!=null) {
				// Pins the footer to the bottom using the mTotalHeight from the last measure.
				footerView.layout(0, mTotalHeight-footerHeight, r, mTotalHeight);
			}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LogTools.showLog(TAG, "--------------onMeasure------------------");
		// Starts from footerHeight, which is 0 before the first footer: pages 800 and 600 high
		// give 1400 plus the footer height; a page with no data counts 0.
		mTotalHeight = footerHeight;
		int height=0;
		for (PiWindowView piWindowView:mWindowView) {
			height=0;
			if (piWindowView.mPiData!=null) {
				height = piWindowView.mPiData.getHeight();
			}
			piWindowView.Measure(MeasureSpec.getSize(widthMeasureSpec),height);
			mTotalHeight+=height;
		}
		if (footerView!=null) {
			footerView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY));
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mTotalHeight, MeasureSpec.EXACTLY));
	}
	
	public void checkFailBitmap(int scrollY) {
		for (PiWindowView windowView : mWindowView) {
			// Only pages that contain scrollY retry their images.
			if (windowView.isContainMe(scrollY)) {
				windowView.reloadImg();
			}
		}
	}
	
	/**释放可以释放的PiWindowView */
	public void onScrolling(int scrollY){
		this.mIsDrawing = true;
		mScrollingHandler.removeMessages(0);
		mScrollingHandler.sendEmptyMessageDelayed(0, 45);
		this.mLastScrollY = scrollY;
	}
		
	/**缓存当前页面 */
	public void saveLastPage() throws IOException{
		if (mWindowView!=null && mWindowView.size()>0) {
			// Saves only the newest page.
			mWindowView.getLast().saveToDiskCache();
		}
	}
	
	public void removeAllItemAndClear(){
		removeAllItem();
	}
	
	private void removeAllItem(){
		if (mWindowView!=null) {
			for (PiWindowView piWindowView : mWindowView) {
				piWindowView.onDetacheFromWindow();
			}
			// Resets the height and animation count so that later pages animate again; the footer
			// view is kept.
			mTotalHeight = 0;
			childIndex = 0;
			mWindowView.clear();
		}
	}

	public void changeTheme(int theme) {
		if (mWindowView!=null ) {
			for (PiWindowView piWindowView : mWindowView) {
				piWindowView.changeTheme(theme);
			}
			if (footerView!=null) {
					footerView.setCurrentTheme(theme);
			}
		}	
	}
	
	public void removeAllStayFist() {
		if (mWindowView!=null) {
			// LinkedList.removeFirst throws on an empty list, so at least one page must be
			// present; the first page keeps its bitmaps and every other page is fully released.
			PiWindowView piWindowView = mWindowView.removeFirst();
			piWindowView.onDetacheFromWindowStayBitmap();
			for (PiWindowView windowView : mWindowView) {
				windowView.onDetacheFromWindow();
			}
			mTotalHeight = 0;
			childIndex = 0;
			mWindowView.clear();
		}
	}

	public void onApper(String id, boolean isApper) {
		if(mWindowView!=null){
			// Passes the id and flag to every page, and each page decides whether the id concerns
			// it.
			for(PiWindowView piWindowView : mWindowView){
				piWindowView.onApper(id,isApper);
			}
		}
	}
	
}
