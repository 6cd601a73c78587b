/*
 * Holds one card's content, measured text lines, position and size in the flow layout, and builds
 * its entry and exit animations. PiData fills the geometry and text fields, KnapsackProblem may
 * set left, and the image URL is built from imgUrl and the image size.
 */
package com.alnedex.newpiflow.model;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.alnedex.newpiflow.animation.Rotate3dAnimation;
import com.alnedex.newpiflow.widget.aligendText.AlignedFont;
import com.alnedex.newpiflow.widget.iv.PiImageView;
import com.alnedex.se.model.FlowNewsinfo;

import java.util.Vector;

/**
 * 
 * 该类记录了图片的位置
 * 
 */
public class PiDataItem {
	public static final int LAYOUT_TYPE_TEXT_NORMAL = 0;
	public static final int LAYOUT_TYPE_IMG_NORMAL = 1;
	public static final int LAYOUT_TYPE_IMG_TEXT = 2;

	private static final String WEBP = "webp";
	
	private boolean inAnimed;

	private FlowNewsinfo newsinfo;
	
	public int x;
	
	public int y;

	/**
	 * ivWidth is the image width sent in the image URL; width is the card width, set equal to it
	 * at construction and again when the card is laid out.
	 */
	public int ivWidth;

	public int ivHeight;

	public int height;

	public int width;

	private int banner;

	public int viewType;

	public String id;

	public String title;
	public String snippet;

	public String src;

	public float srcW;

	public float mFontHeight;

	/**
	 * Shared by title and description measuring, so it counts lines across both.
	 */
	public int mRealLine;// 总行数

	public Vector<AlignedFont> mStringVector;

	public Vector<AlignedFont> mStringVectorDesc;

	/**
	 * true places the card in the left column, false in the right.
	 */
	public boolean left;

	public boolean isNoLick;

	private PiImageView iv;

	/** 3d动画持续的时间 **/
	public final int DURATION = 450;

	/** 绕y轴的角度大小 **/
	public final float rotateDegrees = 90.0f;

	/** 3D动画向内进入的大小 **/
	public final float cameraTransZ = 90.0f;

	/** 3D动画每个的动画延时 **/
	public final int delay = 38;

	/**
	 * 图片url地址
	 */
	public String imgUrl;

	// 时间
	public String time;

	public boolean isNoLick() {
		return isNoLick;
	}

	public void setNoLick(boolean isNoLick) {
		this.isNoLick = isNoLick;
	}

	/**
	 * Leaves both line vectors null.
	 */
	public PiDataItem() {

	}

	public PiDataItem(String id, int width, String title, String snippet, String src,
			String imgUrl, String time) {
		this.id = id;
		this.ivWidth = width;
		this.width = width;
		this.title = title;
		this.snippet = snippet;
		this.src = src;
		this.imgUrl = imgUrl;
		this.time = time;

		mStringVector = new Vector<AlignedFont>(2);
		mStringVectorDesc = new Vector<AlignedFont>(5);
	}

	public FlowNewsinfo getNewsinfo() {
		return newsinfo;
	}

	public void setNewsinfo(FlowNewsinfo newsinfo) {
		this.newsinfo = newsinfo;
	}

	public int getBanner() {
		return banner;
	}

	public void setBanner(int banner) {
		this.banner = banner;
	}

	public PiImageView getIv() {
		return iv;
	}

	public void setIv(PiImageView iv) {
		this.iv = iv;
	}

	public boolean isInAnimed() {
		return inAnimed;
	}

	public void setInAnimed(boolean inAnimed) {
		this.inAnimed = inAnimed;
	}

	public Animation getIn3dAnim(boolean aplpha, int i) {
		Animation animation = newAnim(aplpha, true);
		// Cards are staggered by 38 ms per position, repeating every ten positions; position 13
		// starts after 3*38=114 ms.
		animation.setStartOffset((i % 10) * delay);
		return animation;
	}

	public Animation getOut3dAnim(boolean aplpha, int i) {
		Animation animation = newAnim(aplpha, false);
		animation.setStartOffset((i % 10) * delay);
		return animation;
	}

	private Animation newAnim(boolean alpha, boolean in) {
		Animation alpahAnim;
		AnimationSet set = new AnimationSet(true);
		Rotate3dAnimation anim3d;
		if (in) {
			// Entering passes rotateDegrees/2 (45) to 0 with cameraTransZ; leaving passes 0 to
			// -rotateDegrees with zero depth.
			anim3d = new Rotate3dAnimation(rotateDegrees / 2, 0.0f, 0.0f, 0.0f, cameraTransZ, x, 0);
		} else {
			anim3d = new Rotate3dAnimation(0, -rotateDegrees, 0.0f, 0.0f, 0.0f, x, 0);
		}
		// The rotation and any fade both run for 450 ms.
		anim3d.setDuration(DURATION);
		anim3d.setFillAfter(true);
		anim3d.setInterpolator(new AccelerateInterpolator());
		if (alpha) {
			if (in) {
				alpahAnim = new AlphaAnimation(0.0f, 1.0f);
			} else {
				alpahAnim = new AlphaAnimation(1.0f, 0.0f);
				// Only the fading exit keeps its final, transparent state on the set.
				set.setFillAfter(true);
			}
			alpahAnim.setDuration(DURATION);
			set.addAnimation(alpahAnim);
		}
		set.addAnimation(anim3d);
		return set;
	}

	/**
	 * 弃用这种长宽拼接的形式
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public String composeUrl() {
		return imgUrl + "&width=" + ivWidth + "&height=" + ivHeight;
	}

	/**
	 * 拼接宽高并指定webp格式的图片地址
	 * @return
	 */
	public String composeImgUrlWebp() {
		// Parameters are joined with '&', so imgUrl must already carry a query part; a base ending
		// in ?id=7 with a 340x200 image becomes ...?id=7&width=340&height=200&type=webp.
		return imgUrl + "&width=" + ivWidth + "&height=" + ivHeight + "&type="+WEBP;
	}

	public void release() {
		// Only title lines are cleared; description lines are kept. The null check covers items
		// made with the no-arg constructor.
		if (mStringVector != null)
			mStringVector.clear();
		if (iv != null)
			iv.destroyDrawingCache();
	}
}
