/*
 * Draws one feed card directly on a canvas instead of using child views. The card shows
 * pre-laid-out title lines, source and time, and optionally a rounded image, a corner label, a
 * "not interested" overlay and a first-use prompt. The constructor reads sizes and the label,
 * starts loading the image and applies the theme. Volley's ImageLoader delivers the bitmap to
 * setBitmap, which wraps it in a RoundedDrawable and invalidates. onDraw stacks the layers from
 * the PiDataItem geometry, and touches tilt and shrink the card. release drops drawables, recycles
 * the bitmap and clears data, so the view must not be drawn or reloaded after that.
 */
package com.alnedex.newpiflow.widget.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.model.PiDataItem;
import com.alnedex.newpiflow.widget.FlowResource;
import com.alnedex.newpiflow.widget.aligendText.AlignedFont;
import com.alnedex.newpiflow.widget.iv.RoundedDrawable;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;
import com.android.volley.VolleyError;
import com.alnedex.se.volley.toolbox.ImageLoader;

public class ItemView extends View{
	private DrawFilter drawFilter ;
	private Paint paint ;
	public PiDataItem data ;
	private ImageLoader imageLoader;
	private Rect dst;
	private Drawable contentDrawAble;
	/**
	 * Set once a bitmap is installed; loadBitmap checks it so an already loaded image is not
	 * requested again.
	 */
	private boolean loadBitmapOk ;
	private int raduis ;
	private boolean unLike ;
	private Drawable unlikeDrawAble ;
	private Rect unlikeDst ;
	/**
	 * Starts at -1 so the first changeTheme call from the constructor applies its colours,
	 * provided theme is not -1.
	 */
	private int currentTheme = -1 ;
	private String unLikeString ;
	private Drawable unlikeStringBgDrawable ;
	private Rect unlikeStringBgDst ;
	private int unlikeStringPadding ;
	
	private Drawable firstPrompBg;
	private Drawable firstUnlikePrompt;
	private Rect promptDst;
	
	private int widthT ;
	private String label ;
	private RectF sanjiaoRectF ;
	private Path sanjiaoPath ;
	private int labelPaddingL;
	private int labelPaddingR;
	private Bitmap bitmap;
	
	private int titleColor;
	private int srcColor;
	private boolean showPrompt;
	/**
	 * 微件View构造方法，
	 * @param context
	 * @param data
	 */
	public ItemView(Context context ,PiDataItem data , ImageLoader imageLoader , int theme,boolean showPrompt) {
		super(context) ;
		this.data = data ;
		this.imageLoader = imageLoader ;
		// The image area is inset one pixel on each side, e.g. ivWidth 300 and ivHeight 200 give
		// Rect(1,1,299,199).
		dst = new Rect(1, 1, data.ivWidth - 1, data.ivHeight - 1);
		// Adds anti-aliasing and bitmap filtering to every paint used on the canvas, including the
		// drawables' own paints.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// The radius is read first: an image already in the cache is set during loadBitmap.
		raduis = getResources().getDimensionPixelSize(R.dimen.info_drawable_radius) ;
		loadBitmap() ;
		unlikeStringPadding = getResources().getDimensionPixelSize(R.dimen.info_unlike_bg_padding);
		paint = new Paint() ;
		paint.setAntiAlias(true) ;
		label = data.getNewsinfo().getLable() ;
		unLikeString = getResources().getString(R.string.lost_interested) ;
		// The label geometry is created only for a non-empty label; onDraw calls drawSanjiao under
		// the same condition, so sanjiaoPath is never null there.
		if(StringTools.isNotEmpty(label)) {
			sanjiaoPath = new Path() ;
			widthT = DensityUtil.dip2px(getContext(), 50) ;
			labelPaddingL = DensityUtil.dip2px(getContext(), 5) ;
			labelPaddingR = DensityUtil.dip2px(getContext(), 18) ;
			// A square of side 2*raduis, so the 180-to-270 degree arc in drawSanjiao is the
			// rounded top-left corner.
			sanjiaoRectF = new RectF(0, 0, raduis*2, raduis*2) ;
		}
		changeTheme(theme) ;
		this.showPrompt = showPrompt;
	}
	@Override
	public boolean performClick() {
		
		return super.performClick();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if( Build.VERSION.SDK_INT >=  Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				float x = event.getX() ;
				float y = event.getY() ;
				float cw = getWidth()/2 ;
				float ch = getHeight()/2 ;
				// The pivot mirrors the touch point, e.g. a touch at (300,50) on a 400x200 card
				// pivots at (100,150), so the touched side sinks away.
				setPivotX(getWidth()-x);
				setPivotY(getHeight()-y);
				// Worked case for a 400x200 card touched at (300,50): cw=200, ch=100, hwfactor=2
				// is capped to 1, rx=8*(100/100)=8 and ry=8*(50/100)=4 degrees.
				float hwfactor = cw/ch ;
				//横幅按高宽比计算
				if(null != this.getTag() && ((PiDataItem)this.getTag()).getBanner() == 1) {
					hwfactor = ch/cw;
				}
				
				if(hwfactor > 1.0f) hwfactor = 1.0f ;
				float rx = hwfactor*8*((x-cw)/ch) ;
				float ry = hwfactor*8*((ch-y)/ch) ;
				//根据触点离中心的距离计算缩放比例
				float wfactor = Math.abs(x-cw)/cw ;
				float hfactor = Math.abs(y-ch)/ch ;
				float factor = (wfactor+hfactor)/2;
				if(factor > 1.0f) factor = 1.0f ;
				// Maps distance from the centre to scale 0.96 (touch at the centre) up to 0.99
				// (edges); the example's factor 0.5 gives 0.975.
				factor = 0.99f - 0.03f*(1-factor) ;
				//开始动画缩放到0.96-0.99范围
				animate().cancel() ;
				animate().rotationX(ry).rotationY(rx).scaleX(factor).scaleY(factor).setDuration(120L).start();
				
				// The first touch hides the prompt for good on this view and repaints without it.
				if(showPrompt){
					showPrompt = false ;
					invalidate() ;
				}
				
				break;
			case MotionEvent.ACTION_UP:
				//开始动画恢复到初始位置
				animate().cancel() ;
				animate().rotationX(0).rotationY(0).scaleX(1f).scaleY(1f).setDuration(160L).start() ; 
				break ;
			case MotionEvent.ACTION_CANCEL:
				//开始动画恢复到初始位置
				animate().cancel() ;
				animate().rotationX(0).rotationY(0).scaleX(1f).scaleY(1f).setDuration(160L).start() ; 
				break ;
			}
			
		}
		
		// The animation is only visual; super still handles press state and click dispatch.
		return super.onTouchEvent(event);
	}
	/**
	 * 加载图片
	 */
	public void loadBitmap() {
		//未加载图片且有图
		if(!loadBitmapOk && !StringTools.isEmpty(data.imgUrl) ) {
			final String url = data.composeUrl();
			imageLoader.get(url, new ImageLoader.ImageListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					// Leaves the flag false so a later loadBitmap call asks for the image again.
					loadBitmapOk = false ;
				}
				
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// A response without a bitmap is ignored, so loadBitmapOk stays false.
					if(null != response && null != response.getBitmap())
					setBitmap(response.getBitmap()) ;
				}

                @Override
                public void onProgress(int pos, int total) {
                    
                }
			});
		}
	}
	
	/**
	 * 设置图片
	 * @param bitmap
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		RoundedDrawable roundedDrawable = RoundedDrawable.fromBitmap(bitmap);
		roundedDrawable.setCornerRadius(raduis);
		roundedDrawable.setScaleType(ImageView.ScaleType.CENTER_CROP);
		roundedDrawable.setFourCorners(false);
		if(roundedDrawable != contentDrawAble) {
			contentDrawAble = roundedDrawable ;
			
			// A stateful drawable is given the view's current drawable state so it renders in step
			// with it.
			if (contentDrawAble.isStateful()) {
                contentDrawAble.setState(getDrawableState());
            }
			contentDrawAble.setLevel(0) ;
			invalidate() ;
			loadBitmapOk = true ;
		}
	}
	
	public void changeTheme(int theme) {
		LogTools.showLog("theme", "changetheme itemview:"+theme+"  currenttheme:"+currentTheme);
		if(currentTheme != theme) {
			currentTheme = theme ;
			// Theme values other than the two handled here record currentTheme but keep the
			// previous background and colours.
			switch (theme) {
			case PiScrollView.THEME_WHITE:
				setBackgroundResource(R.drawable.main_item_bg_white) ;
				titleColor = FlowResource.COLOR_WHITE_TEXT ;
				srcColor = FlowResource.COLOR_WHITE_SRC ;
				break;
			case PiScrollView.THEME_BLACK:
				setBackgroundResource(R.drawable.main_item_bg_black);
				titleColor = FlowResource.COLOR_BLACK_TEXT ;
				srcColor = FlowResource.COLOR_BLACK_SRC ;
				break ;
			}
		}
	}
	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(drawFilter);
		// Image cards draw their text first; DrawText offsets it by ivHeight, so it falls below
		// the image drawn into dst.
		if(PiDataItem.LAYOUT_TYPE_IMG_NORMAL == data.viewType) {
			DrawText(canvas) ;
			if(null != contentDrawAble) {
				contentDrawAble.setBounds(dst) ;
				contentDrawAble.draw(canvas);
				LogTools.showLog("itemview", "drawbitmap");
			}
			
		}else if(data.viewType == PiDataItem.LAYOUT_TYPE_TEXT_NORMAL) {
			DrawTextText(canvas) ;
		}
		//informain 增加标签显示
		if(data.viewType != PiDataItem.LAYOUT_TYPE_TEXT_NORMAL && StringTools.isNotEmpty(label) ) {
			drawSanjiao(canvas) ;
		}
		if(unLike) {
			drawUnlikeDrawable(canvas) ;
		}
		if(showPrompt){
			drawFirstUnlikePrompt(canvas);
		}
	}
	
	private void drawFirstUnlikePrompt(Canvas canvas){
		canvas.save();
		
		int promptW = DensityUtil.dip2px(getContext(), 70);
		int promptH = DensityUtil.dip2px(getContext(), 100);
		int left = DensityUtil.dip2px(getContext(), 70);
		int textSize = DensityUtil.dip2px(getContext(), 15);
		// The drawables and their bounds are built on first use from data.width and data.height
		// and reused, so later size changes are not picked up.
		if(firstPrompBg == null){
			firstPrompBg = getResources().getDrawable(R.drawable.first_unlike_prompt_bg) ;
			unlikeDst = new Rect(0, 0, data.width, data.height) ;
			firstPrompBg.setBounds(unlikeDst) ;
		}
		firstPrompBg.draw(canvas);
		
		if(firstUnlikePrompt == null){
			firstUnlikePrompt = getResources().getDrawable(R.drawable.first_unlike_prompt);
			// With density 2 and data.height 400: promptH is 200px and left is 140px, giving
			// Rect(140,100,280,300).
			promptDst = new Rect(left, data.height/2 - promptH/2, left + promptW, data.height/2 + promptH/2);
			firstUnlikePrompt.setBounds(promptDst); 
		}
		firstUnlikePrompt.draw(canvas);
		paint.setTextSize(textSize);
		paint.setColor(Color.WHITE);
		
		// The paint keeps the default left alignment, so both lines start at the horizontal
		// centre; the second sits one text size lower.
		canvas.drawText(getResources().getString(R.string.main_unlike_prompt_string_one), data.width/2, data.height/2, paint);
		canvas.drawText(getResources().getString(R.string.main_unlike_prompt_string_two), data.width/2, data.height/2 + textSize, paint);
		
		canvas.restore();
		
	}
	/**
	 * 画
	 * @param canvas
	 */
	private void drawUnlikeDrawable(Canvas canvas) {
		paint.setTextSize(FlowResource.SRC_TEXT_SIZE);
		paint.setColor(Color.WHITE);
        float textW = paint.measureText(unLikeString) ;
		// 灰色背景
		if(null == unlikeDrawAble) {
			unlikeDrawAble = getResources().getDrawable(R.drawable.main_item_bg_black_trans) ;
			unlikeDst = new Rect(0, 0, data.width, data.height) ;
			unlikeDrawAble.setBounds(unlikeDst) ;
		}
		// 白色背景+文字
		if(null == unlikeStringBgDrawable) {
			unlikeStringBgDrawable = getResources().getDrawable(R.drawable.main_item_bg_unlike_string) ;
			// left top right bottom
			int l = (int) (( data.width - textW )/2 - unlikeStringPadding) ;
			int t = data.height/2 - unlikeStringPadding - 25;
			int r = (int) (( data.width - textW )/2 + textW + unlikeStringPadding) ;
			int b = data.height/2 + unlikeStringPadding ;
			unlikeStringBgDst = new Rect(l, t, r, b) ;
			unlikeStringBgDrawable.setBounds(unlikeStringBgDst) ;
		}
		
		canvas.save() ;
		unlikeDrawAble.draw(canvas) ;
		unlikeStringBgDrawable.draw(canvas) ;
		// The baseline is at mid-height and x centres the measured text, matching the box bounds
		// above.
		canvas.drawText(unLikeString, (data.width - textW)/2, data.height/2 , paint) ;
		canvas.restore() ;
		
	}
	
	/**
	 * 绘制三角形标签
	 * @param canvas
	 */
	private void drawSanjiao(Canvas canvas) {
		canvas.save() ;
		paint.setTextSize(FlowResource.SRC_TEXT_SIZE);
		paint.setColor(FlowResource.COLOR_SANJIAO_BG);
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.FILL);
		// The filled quarter arc and the polygon below together form a triangle with a rounded
		// corner at the card's top-left.
		canvas.drawArc(sanjiaoRectF,
				180, 90, false, paint);
		
		// The 0.99 factor starts the straight edges just inside the arc's ends, so arc and polygon
		// overlap without a gap.
		sanjiaoPath.moveTo(raduis * 0.99f, 0);
		sanjiaoPath.lineTo(0, raduis * 0.99f);
		sanjiaoPath.lineTo(0, widthT);
		sanjiaoPath.lineTo(widthT, 0);
		sanjiaoPath.close();
		canvas.drawPath(sanjiaoPath, paint);
		
		paint.setColor(Color.WHITE);
		// The label baseline sits labelPaddingL from the left edge and labelPaddingR from the top
		// edge.
		canvas.drawText(label, labelPaddingL,
				labelPaddingR, paint);
		canvas.restore() ;
	}
	
	/**
	 * Shared by both text routines: after each title loop they hold the last line's position, so
	 * the source/time line follows the last title line.
	 */
	float x ;
	float y ;
	/**
	 * 绘制文字ver
	 * @param canvas
	 */
	private void DrawTextText(Canvas canvas) {
		paint.setTextSize(FlowResource.TITLE_TEXT_SIZE);
		paint.setColor(titleColor);
		canvas.save() ;
		// Start values used only when mStringVector is empty; the source line then sits at y 100
		// plus TITLE_SRC_PADDING.
		y = 100;
		x  = FlowResource.paddingDesc;
		AlignedFont strInfo; 
		for (int i = 0; i < data.mStringVector.size(); i++) {
			strInfo = data.mStringVector.elementAt(i);
			x = strInfo.getPosx() ;
			y = strInfo.getPosy() ;
			canvas.drawText(strInfo.getFontStr(), x, y, paint);
		}
		
		paint.setTextSize(FlowResource.SRC_TEXT_SIZE);
		paint.setColor(srcColor);
		y = y + FlowResource.TITLE_SRC_PADDING;
		canvas.drawText(data.src, x, y, paint);
		// The time is placed at data.width minus paddingDesc minus data.srcW, on the same baseline
		// as the source.
		x = data.width- FlowResource.paddingDesc - data.srcW;
		canvas.drawText(data.time, x, y, paint) ;
		// The divider is drawn 30px below the source/time baseline, in the source colour.
		y= y+30;
		canvas.drawLine(FlowResource.paddingDesc, y, 
				data.width - FlowResource.paddingDesc, y, paint);
		
		paint.setTextSize(FlowResource.TITLE_TEXT_SIZE);
		for (int i = 0; i < data.mStringVectorDesc.size(); i++) {
			strInfo = data.mStringVectorDesc.elementAt(i);
			x = strInfo.getPosx() ;
			y =  strInfo.getPosy() ;
			// Description lines are drawn 160px below their stored positions, leaving room for the
			// title block and divider.
			canvas.drawText(strInfo.getFontStr(), x, y+160, paint);
		}
		y = y +160;
		x = FlowResource.paddingWhite ;
		canvas.restore() ;
	}
	/**
	 * 释放bitmap对象，这样更快的释放
	 */
	public void release() {
		if(null != contentDrawAble) {
			// Clearing the callback stops the drawable from calling back into this view once it is
			// released.
			contentDrawAble.setCallback(null) ;
			contentDrawAble = null ;
		
		}
		if(null != unlikeDrawAble) {
			unlikeDrawAble.setCallback(null) ;
			unlikeDrawAble = null ;
		
		}
		if(null != unlikeStringBgDrawable) {
			unlikeStringBgDrawable.setCallback(null) ;
			unlikeStringBgDrawable = null ;
		}
		
		if(firstPrompBg != null){
			firstPrompBg.setCallback(null) ;
			firstPrompBg = null ;
		}
		if(firstUnlikePrompt != null){
			firstUnlikePrompt.setCallback(null) ;
			firstUnlikePrompt = null ;
		}
		
		if(null != bitmap){
			// Recycling frees the pixels at once; any later draw of this bitmap would fail, so
			// release must be the last call on the view.
			bitmap.recycle();
			bitmap = null ;
		}
		
		// The item is told to release itself before the reference is cleared.
		if(null != data) data.release();
		
		if(null != imageLoader) {
			imageLoader = null ;
		}
		if(null != data) {
			data = null ;
		}
	}
	
	/**
	 * 直接绘制文字，保证颜色
	 * @param canvas
	 */
	private void DrawText(Canvas canvas) {
		paint.setTextSize(FlowResource.TITLE_TEXT_SIZE);
		paint.setColor(titleColor);
		
		canvas.save() ;
	
		AlignedFont strInfo; 
		for (int i = 0; i < data.mStringVector.size(); i++) {
			strInfo = data.mStringVector.elementAt(i);
			x = strInfo.getPosx() ;
			// Title lines are shifted down by ivHeight so the text falls below the image area.
			y = strInfo.getPosy() + data.ivHeight;
			canvas.drawText(strInfo.getFontStr(), x, y, paint);
		}
		
		paint.setTextSize(FlowResource.SRC_TEXT_SIZE);
		paint.setColor(srcColor);
		y+=FlowResource.TITLE_SRC_PADDING;
		canvas.drawText(data.src, x, y, paint) ;
		// The time sits at data.width minus paddingWhite minus data.srcW, on the source baseline.
		x = data.width - FlowResource.paddingWhite - data.srcW ;
		canvas.drawText(data.time, x, y, paint) ;
		canvas.restore() ;
	}
	/**
	 * 是否处于不喜欢状态，
	 * @param unlike
	 */
	public void unLike(boolean unlike) {
		// Both branches store the argument; the invalidate makes onDraw add or drop the grey
		// overlay.
		if(unlike) {
			this.unLike = unlike ;
		}else {
			this.unLike = unlike ;
		}
		invalidate() ;
	}
	

}
