/*
 * Scrolls the article detail and adds gestures around its first child, a DetailLayout whose header
 * image mIv moves at half the scroll speed. Pulling down at the top stretches the header, which
 * springs back with a decaying animation when the finger lifts. Dragging up past a fifth of the
 * device height, or tapping without moving, calls onMoveUpCallBack, and a fast downward fling asks
 * the layout to show its toolbar. Touches are swallowed until setContentShow(true), unless
 * setNetError(true) lets them pass. onLayout must run before any touch or scroll, since those
 * paths use mIv without a null check, and setmMoveUpCallBack must be set before the first scroll,
 * since onScrollChanged calls it unchecked.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;

public class DetailScrollView extends ScrollView {

	// 上下文
	private Context mContext;

	// 下面来源时间不友好显示图片
	private LinearLayout mDetailTitleWhenNoImageLayout;
	private WFNewsImageView mIv;
	/**
	 * Fetched from getChildAt(0) in onLayout, so the first child must be a DetailLayout.
	 */
	private DetailLayout detailLayout;

	// 当ImageView宽大于默认宽度时执行的减速衰减动画的临时变异方程
	float dying;

	// 旧的Y轴偏移位置
	float    oldY;

	// 当前滑动点的X,Y的坐标
	int      pointId;
	float    oldX;
	
	// ImageView的默认高度
	private int mIvDefaultHeight;

	// 滚动到顶部位置的最小阻尼值
	final float MOVE_ELASTICITY = 2.0f;
	final float SCALE_ELASTICITY = 2.5f;
	// 是否有顶部图片
	private boolean mHasImage = true;

	// 是否可以上滑,是否点击上滑，是否再上滑
	boolean          isCanMoveUp          = true;
	/**
	 * Stays true only while the finger moves no more than 10 px from the down point, marking the
	 * gesture as a tap.
	 */
	boolean          isCanClickLoadData   = true;
	boolean          isCanMoveUpAgain     = false;
	boolean          isStartMoveUp;
	float            canMoveUpOldY;

	// 监听滚动事件的监听
	MoveUpCallBack mMoveUpCallBack;

	// 获取顶部图片的截取位置
	float offsetY;
	/**
	 * Offset from the previous move event, restored when the header hits its stretch limits.
	 */
	float oldOffsetY;
	/** 是否缩放 **/
	boolean  isScale;
	/**
	 * Downward finger speed in pixels per second above which the toolbar is shown.
	 */
	private final int MAXVELOCITYY = 4000;
	/** 当前内容是否显示,方便后续刷新的处理 **/
	 boolean contentShow;
	/** 网络是否出错 **/
	boolean netError;
	/** 保存y值 **/
	float nOldY;

	public DetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DetailScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DetailScrollView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 以下内容为初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		mContext = context;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (detailLayout == null) {
			detailLayout = (DetailLayout) getChildAt(0);
		}

		if (mDetailTitleWhenNoImageLayout == null && !mHasImage) {
			mDetailTitleWhenNoImageLayout = detailLayout
					.getmDetailTitleWhenNoImageLayout();

			LogTools.showLog("abc", "mDetailTitleWhenNoImageLayout:"
					+ mDetailTitleWhenNoImageLayout);
			if (mDetailTitleWhenNoImageLayout != null) {
				// Without an image the header height is capped: on a 2000 px tall device it is at
				// most 1160 px, even if the title layout is taller.
				mIvDefaultHeight = (int) Math.min(
						mDetailTitleWhenNoImageLayout.getMeasuredHeight(),
						0.58f * DeviceConfig.getDeviceHeight());
			}
		}

		if (mIv == null) {
			mIv = detailLayout.getmIv();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIv.getLayoutParams();
			if (lp != null) {
				if (mIvDefaultHeight > 0) {
					lp.height = mIvDefaultHeight;
					mIv.setLayoutParams(lp);
				} else {
					LogTools.showLog("abc",
							"mDetailTitleWhenNoImageLayout lp.height:"
									+ lp.height);
					// With an image, the resting height comes from the layout's declared height.
					mIvDefaultHeight = lp.height;
				}
			}
		}
	}
	

	private boolean enableScroll;

	/**
	 * 设置当前ScrollView是否友好滚动
	 * 
	 * @param isScroll
	 */
	public void setEnableScroll(boolean isScroll) {
		enableScroll = isScroll;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// When scrolling is disabled the super call is skipped, but the toolbar, bottom and
		// parallax logic below still runs.
		if(enableScroll){
			super.onScrollChanged(l, t, oldl, oldt);
		}
		if(detailLayout!=null){
			// The toolbar flag is kept only while it is set and this step does not scroll more
			// than 5 px toward the bottom; any other step clears it.
			if (detailLayout.isShowToolBarOnscrolling()
					&& !(oldt - t < -5)) {
			} else {
				detailLayout.setShowToolBarOnscrolling(false);
			}
		}
		
		// Fires within 100 px of the end: for a 3000 px child it triggers once scrollY plus view
		// height reaches 2900, and repeats on each scroll step there.
		int bHeight = getChildAt(0).getMeasuredHeight()-100;
		if (bHeight > 0 && bHeight <= getScrollY()+getHeight()) {
			mMoveUpCallBack.onScrollBottom();
		}

		mMoveUpCallBack.onScrollChange(enableScroll);
		mMoveUpCallBack.onScrollChange(l,t,oldl, oldt);
		// Parallax: a scroll of 400 px shifts the header image by 200 px.
		imageMove(getScrollY() / 2F);
	}

	/**
	 * 控制内容是否显示
	 * 
	 * @param isContentShow
	 */
	public void setContentShow(boolean isContentShow) {
		contentShow = isContentShow;
	}
	
	public void setNetError(boolean netError) {
		this.netError = netError;
	}

	/**
	 * 滑动的速度
	 */
	private VelocityTracker mVelocityTracker;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!contentShow && netError) {
			return super.dispatchTouchEvent(ev);
		}else if(!contentShow){
			// Consumes every event without dispatching it, so nothing below can be touched while
			// content is hidden.
			return true; 
		}
		final float x = ev.getX();
		final float y = ev.getY();
		acquireVelocityTracker(ev);
		final VelocityTracker verTracker = mVelocityTracker;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pointId = ev.getPointerId(0);
			oldX = x;
			oldY = y;
			// Stops any running spring-back so the new drag starts from the height it has reached.
			mIv.animate().cancel();
			offsetY = 0;
			nOldY = y;

			//判断手指是否按住在屏幕上滑动或者点击，决定是否执行上滑
			if (isCanMoveUp) {
				isCanClickLoadData = true;
				canMoveUpOldY = y;
			}
			isCanMoveUpAgain = true;
			
			if(detailLayout != null){
				detailLayout.setTouchScrolling(true);
			}

			break;

		case MotionEvent.ACTION_MOVE:
			// Units of 1000 give pixels per second; Y velocity is positive when the finger moves
			// down the screen.
			verTracker.computeCurrentVelocity(1000);
			float fXVeloctyX = verTracker.getXVelocity(pointId);
			float fXVeloctyY = verTracker.getYVelocity();
			if (mMoveUpCallBack != null) {
				mMoveUpCallBack.onScrollChange(getScrollY(), y - nOldY);
			}
 
			if (fXVeloctyY > MAXVELOCITYY) {
				LogTools.showLog("pf", "----------velocityX :" + fXVeloctyX + " velocityY:" + fXVeloctyY);
				if (detailLayout != null) {
					detailLayout.setShowToolBarOnscrolling(true);
				}
			}
			nOldY = y;
			
			if(isCanMoveUp){
				if (Math.abs(x - oldX) > 10 || Math.abs(y - oldY) > 10) {
					isCanClickLoadData = false;
				}
			}

			// The up-drag applies only while the finger stays above where the gesture began.
			if (isCanMoveUpAgain && isCanMoveUp &&  y < canMoveUpOldY) {
				if(mMoveUpCallBack != null){
					mMoveUpCallBack.onStartMoveUpCallBack();
				}
				float dy = y - canMoveUpOldY;
				// On a 2000 px tall device the limit is 400 px: a 300 px drag moves the layout up
				// 120 px (300 / 2.5).
				if (-dy <= DeviceConfig.getDeviceHeight() / 5) {
					//用下拉加载的衰减方程实现view的偏移
					if(detailLayout != null){
						detailLayout.setTranslationY(dy / SCALE_ELASTICITY);
					}
				} else {
					// Moves the reference point so later events in the gesture compute a drag of
					// about the limit.
					canMoveUpOldY = y + DeviceConfig.getDeviceHeight() / 5;
				}

				if (-dy > DeviceConfig.getDeviceHeight() / 5) {
					if(mMoveUpCallBack != null){
						mMoveUpCallBack.onMoveUpCallBack();
						isCanClickLoadData = false;
						// Without a network the gesture stays armed, so continued dragging can
						// call onMoveUpCallBack again.
						if (NetWorkUtil.isNetworkAvailable(mContext)) {
							isCanMoveUpAgain = false;
							canMoveUpOldY = 0;
						}
					}
				}
				isStartMoveUp = true;
			} else if (!isStartMoveUp) { 
				oldOffsetY = offsetY;
				// With a 600 px resting header, dragging 250 px down gives an offset of 100 px and
				// a header height of 700 px.
				offsetY = (y - oldY)/SCALE_ELASTICITY+dying;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIv.getLayoutParams();  
				if (lp != null) {  
					if (getScrollY() <= 5) {
						// Past 5.5 times the resting height, or below it, the offset is rolled
						// back and the event is dispatched normally.
						if (lp.height >= mIvDefaultHeight*5.5F || lp.height < mIvDefaultHeight) {
							offsetY = oldOffsetY;
							break;    
						}
                        lp.height = (int) (mIvDefaultHeight+ offsetY);
						mIv.setLayoutParams(lp);   
						isScale = true; 
						// Returning false stops the event here, so the ScrollView does not scroll
						// while the header stretches.
						return false;       
					} else {
						// Once the content is scrolled more than 5 px, the stretch is cancelled
						// and the header snaps back to its resting height.
						offsetY = 0;   
						oldOffsetY = 0;
						oldY = y;   
						dying = 0;
                        lp.height = mIvDefaultHeight;
						mIv.setLayoutParams(lp);                       
						isScale = false;
					}
					
				}                                                 
			}
			break;

		case MotionEvent.ACTION_CANCEL :
		case MotionEvent.ACTION_UP: 
			if (detailLayout != null) {
				detailLayout.setTouchScrolling(false);
			}
			if (isScale) {  
				scale(offsetY);  
				offsetY = 0;
			}

			// A tap that never moved more than 10 px also counts as a move-up.
			if (isCanMoveUp && isCanClickLoadData) {
				if (mMoveUpCallBack != null) {
					mMoveUpCallBack.onMoveUpCallBack();
				}
			}
			releaseVelocityTracker();

			// Set only after the spring-back starts, so isCanMoveUpAgain ends true for the next
			// gesture.
			moveUpToDefault();

			isCanClickLoadData = false;
			canMoveUpOldY = 0;
			isCanMoveUpAgain = true;
			isStartMoveUp = false;
			break;
			
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);

	}

	/**
	 * 控制速率
	 * 
	 * @param event
	 */
	private void acquireVelocityTracker(final MotionEvent event) {
		if (null == mVelocityTracker) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 释放资源
	 */
	private void releaseVelocityTracker() {
		if (null != mVelocityTracker) {
			mVelocityTracker.clear();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * 图片加载 动画 偏移量滚动
	 * 
	 * @param dy
	 */
	private void imageMove(float dy) {
		mIv.setTranslationY(dy);
		if (mDetailTitleWhenNoImageLayout != null) {
			mDetailTitleWhenNoImageLayout.setTranslationY(dy);
		}
	}

	/**
	 * 缩放/放大动画
	 * 
	 * @param dy
	 */
	private void scale(final float dy) {
		// The interpolator also serves as a per-frame hook that resizes the header.
		mIv.animate().setInterpolator(new DecelerateInterpolator() {
			@Override
			public float getInterpolation(float input) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mIv.getLayoutParams();
				if (lp != null) {
					// The stretch decays as (1 - sqrt(t))^2: at a quarter of the 200 ms it is a
					// quarter of dy, and it reaches zero at the end.
					dying = (float) (dy * Math.pow(1-Math.sqrt(input), 2));
                    lp.height = (int) (mIvDefaultHeight + dying);
					mIv.setLayoutParams(lp);
				}
				return (float) Math.pow(1-Math.sqrt(input), 2); // 反转二次曲线参数
			}
		}).setDuration(200).start(); // 衰减曲线的持续时间，可见效果作调整
	}

	public void setmHasImage(boolean mHasImage) {
		this.mHasImage = mHasImage;
	}

	public void setmMoveUpCallBack(MoveUpCallBack mMoveUpCallBack) {
		this.mMoveUpCallBack = mMoveUpCallBack;
	}

	interface MoveUpCallBack {
		public void onMoveUpCallBack();

		public void onStartMoveUpCallBack();

		public void onScrollBottom(); 
		
		public void onScrollChange(int ly, float dy);
		
		public void onScrollChange(boolean isScroll);
		
		public void onScrollChange(int l, int t, int oldl, int oldt);
	}

	public boolean isCanMoveUp() {
		return isCanMoveUp;
	}

	public void setCanMoveUp(boolean isCanMoveUp) {
		this.isCanMoveUp = isCanMoveUp;
	}
	
	/**
	 * 重置移动状态
	 */
	public void resetMoveUpState() {
		// Only a gesture that actually moved the layout up is animated back.
		if (isStartMoveUp) {
			moveUpToDefault();
		}
	}

	/**
	 * 移动到默认位置 (Y轴位移)
	 */
	private void moveUpToDefault() {
		isCanMoveUpAgain = false;
		if (detailLayout != null) {
			detailLayout.animate().translationY(0)
					.setDuration(150)
					.setInterpolator(new DecelerateInterpolator(0.98f)).start();
		}
	}
}
