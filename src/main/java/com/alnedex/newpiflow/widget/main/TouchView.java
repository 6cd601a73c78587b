/*
 * Gives a card a tilt-and-press feel from API 14 on. On touch down the card pivots about the point
 * mirrored from the finger, tilts and shrinks slightly. On release or cancel it animates back to
 * flat at full size. Every event is then passed to RelativeLayout's own handling.
 */
package com.alnedex.newpiflow.widget.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.alnedex.newpiflow.model.PiDataItem;

public class TouchView extends RelativeLayout {

	public TouchView(Context context) {
		super(context);
	}

	public TouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the XML-inflation constructor asks for focus.
		requestFocus();
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			switch (event.getAction()) {
			
				case MotionEvent.ACTION_DOWN:
						float touchX = event.getX();
						float touchY = event.getY();
						
						// Integer halves: an odd width or height loses half a pixel.
						float pivotCenterX = getWidth() / 2;
						float pivotCenterY = getHeight() / 2;
						// The pivot is the touch point mirrored through the centre, so a touch
						// near the left edge pivots near the right edge.
						setPivotX(getWidth()-touchX);
						setPivotY(getHeight()-touchY);
						
						// 宽高比例，横幅卡片取高宽比，最大为1
						float ratio = pivotCenterX / pivotCenterY;
						// A non-null tag must be a PiDataItem; for banner 1 the ratio flips to
						// height over width, then is capped at 1.
						if(getTag()!= null && ((PiDataItem) getTag()).getBanner() ==1){
							ratio = pivotCenterY / pivotCenterX;
						}
						if (ratio > 1.0f) {
							ratio = 1.0f;
						}
						
						// Both angles are divided by the half height. For example, with 400×200
						// and a touch at (300,100), the ratio is 2, capped to 1, rotateY is 8° and
						// rotateX is 0.
						float rotateY = ratio * (8.0f * ((touchX - pivotCenterX) / pivotCenterY));
						float rotateX = ratio * (8.0f * ((pivotCenterY - touchY) / pivotCenterY));
		
						// Average normalised distance from the centre; (300,100) in 400×200 gives
						// (0.5+0)/2 = 0.25.
						float percentage = (Math.abs(touchX - pivotCenterX) / pivotCenterX
								+ Math.abs(touchY - pivotCenterY) / pivotCenterY) / 2;
						if (percentage > 1.0f) {
							percentage = 1.0f;
						}
						
						// The scale is 0.96 at the centre and rises to 0.99 at the rim; 0.25 gives
						// 0.9675.
						float scaleBig = 0.99f
								- (0.03f * (1.0f - percentage));
						
						// Cancelling first stops a running release animation from fighting the new
						// one.
						animate().cancel();
						animate().rotationX(rotateX).rotationY(rotateY)
								.scaleX(scaleBig).scaleY(scaleBig)
								.setDuration(120).start();
		
						break;
						
					case MotionEvent.ACTION_UP:
						animate().cancel();
						animate().rotationX(0).rotationY(0).scaleX(1.0f)
								.scaleY(1.0f).setDuration(160).start();
		
						break;
					case MotionEvent.ACTION_CANCEL:
						animate().cancel();
						animate().rotationX(0).rotationY(0).scaleX(1.0f)
								.scaleY(1.0f).setDuration(160).start();
		
						break;
			}
					
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
}
