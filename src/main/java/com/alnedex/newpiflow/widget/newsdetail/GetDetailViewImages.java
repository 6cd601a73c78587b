/*
 * Builds the image block for a news detail page. The constructor caps the image count at eight,
 * inflates a grid layout for that count, and sets each slot's target width as a fraction of the
 * device width. It collects the slots in a list in reading order, so the i-th image can go in the
 * i-th slot. Callers take the inflated root from getView and the slots from getImageViews. Both
 * are set only in the constructor, so a different count needs a new instance.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alnedex.newpiflow.R;
import com.alnedex.se.tools.DeviceConfig;

import java.util.ArrayList;
import java.util.Random;

public class GetDetailViewImages {
	/**
	 * Root of the inflated layout. It stays null when the count is zero or negative, because no
	 * switch case matches.
	 */
	private ViewGroup view;
	/**
	 * Slots in reading order: top row left to right, then the lower rows. The capacity of 3 is
	 * only a starting size, and the list grows for layouts with up to eight entries.
	 */
	private ArrayList<WFNewsImageView> imageViews = new ArrayList<WFNewsImageView>(3);

	public ArrayList<WFNewsImageView> getImageViews() {
		return imageViews;
	}

	/**
	 * Replaces the list outright. The views inside the inflated layout are not changed, so a list
	 * set here need not match what getView shows.
	 */
	public void setImageViews(ArrayList<WFNewsImageView> imageViews) {
		this.imageViews = imageViews;
	}

	/**
	 * Example: a count of 12 is capped to 8 and fills eight slots. A count of 0, or any negative
	 * count, matches no case and leaves the view null and the list empty.
	 */
	public GetDetailViewImages(int count, Context context) {
		// at most 8 images are laid out
		switch (Math.min(count, 8)) {
		case 1: {
			// 1
			view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.detail_images_style01, null);
			WFNewsImageView imageView = (WFNewsImageView) view.findViewById(R.id.iv1);
			imageViews.add(imageView);
			break;
		}
		case 2: {
			// 2
			view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.detail_images_style02, null);

			WFNewsImageView imageView1 = (WFNewsImageView) view.findViewById(R.id.iv1);
			WFNewsImageView imageView2 = (WFNewsImageView) view.findViewById(R.id.iv2);
			// Half the device width in whole pixels. Integer division drops an odd pixel, so a
			// 1081 px screen gives 540 px for each of the two slots.
			imageView1.setIvWidth(DeviceConfig.getDeviceWidth() / 2);
			imageView2.setIvWidth(DeviceConfig.getDeviceWidth() / 2);
			imageViews.add(imageView1);
			imageViews.add(imageView2);

			break;
		}
		case 3: {
			// 3
			view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.detail_images_style03, null);

			// iv1 and iv2 are searched under the top row. iv3 is looked up from the root, which
			// returns the first view with that id anywhere in the layout.
			View container = view.findViewById(R.id.detail_images_style03_top);

			WFNewsImageView imageView1 = (WFNewsImageView) container.findViewById(R.id.iv1);
			WFNewsImageView imageView2 = (WFNewsImageView) container.findViewById(R.id.iv2);
			WFNewsImageView imageView3 = (WFNewsImageView) view.findViewById(R.id.iv3);

			// Replaces the slot's layout params with full width and a height of 0.618 of the
			// device width, truncated to int. A 1080 px screen gives 667 px (1080 × 0.618 =
			// 667.44). These are LinearLayout params, so the slot's parent is expected to be a
			// LinearLayout.
			android.widget.LinearLayout.LayoutParams vg3lp = new android.widget.LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) (DeviceConfig.getDeviceWidth() * 0.618));
			imageView3.setLayoutParams(vg3lp);

			imageView1.setIvWidth(DeviceConfig.getDeviceWidth() / 2);
			imageView2.setIvWidth(DeviceConfig.getDeviceWidth() / 2);
			// The wide slot spans the whole device width, matching the MATCH_PARENT params above.
			imageView3.setIvWidth(DeviceConfig.getDeviceWidth());

			imageViews.add(imageView1);
			imageViews.add(imageView2);
			imageViews.add(imageView3);

			break;
		}
		case 4: {
			// 4
			view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.detail_images_style04, null);

			// Both rows reuse the ids iv1 and iv2, so each pair is found inside its own row
			// container. Searching from the root would return the top row's views twice.
			View container = view.findViewById(R.id.detail_images_style04_top);
			WFNewsImageView imageView1 = (WFNewsImageView) container.findViewById(R.id.iv1);
			WFNewsImageView imageView2 = (WFNewsImageView) container.findViewById(R.id.iv2);
			imageView1.setIvWidth(DeviceConfig.getDeviceWidth() / 2);
			imageView2.setIvWidth(DeviceConfig.getDeviceWidth() / 2);

			View container2 = view.findViewById(R.id.detail_images_style04_bottom);
			// Same ids as the top row, but looked up under the bottom container, so these are
			// different views from imageView1 and imageView2.
			WFNewsImageView imageView3 = (WFNewsImageView) container2.findViewById(R.id.iv1);
			WFNewsImageView imageView4 = (WFNewsImageView) container2.findViewById(R.id.iv2);
			imageView3.setIvWidth(DeviceConfig.getDeviceWidth() / 2);
			imageView4.setIvWidth(DeviceConfig.getDeviceWidth() / 2);

			imageViews.add(imageView1);
			imageViews.add(imageView2);
			imageViews.add(imageView3);
			imageViews.add(imageView4);

			break;
		}
		// Five images: two halves on top and three thirds below. On a 1080 px screen that gives
		// 540 px and 360 px slots.
		case 5: {
			// 5
			view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.detail_images_style05, null);

			View container = view.findViewById(R.id.detail_images_style05_top);
			WFNewsImageView imageView1 = (WFNewsImageView) container.findViewById(R.id.iv1);
			WFNewsImageView imageView2 = (WFNewsImageView) container.findViewById(R.id.iv2);
			imageView1.setIvWidth(DeviceConfig.getDeviceWidth() / 2);
			imageView2.setIvWidth(DeviceConfig.getDeviceWidth() / 2);

			View container2 = view.findViewById(R.id.detail_images_style05_bottom);
			WFNewsImageView imageView3 = (WFNewsImageView) container2.findViewById(R.id.iv1);
			WFNewsImageView imageView4 = (WFNewsImageView) container2.findViewById(R.id.iv2);
			WFNewsImageView imageView5 = (WFNewsImageView) container2.findViewById(R.id.iv3);
			imageView3.setIvWidth(DeviceConfig.getDeviceWidth() / 3);
			imageView4.setIvWidth(DeviceConfig.getDeviceWidth() / 3);
			imageView5.setIvWidth(DeviceConfig.getDeviceWidth() / 3);

			imageViews.add(imageView1);
			imageViews.add(imageView2);
			imageViews.add(imageView3);
			imageViews.add(imageView4);
			imageViews.add(imageView5);

			break;
		}
		// Six images: two rows of three slots, each a third of the width.
		case 6: {
			// 6
			view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.detail_images_style06, null);

			View container = view.findViewById(R.id.detail_images_style06_top);

			WFNewsImageView imageView1 = (WFNewsImageView) container.findViewById(R.id.iv1);
			WFNewsImageView imageView2 = (WFNewsImageView) container.findViewById(R.id.iv2);
			WFNewsImageView imageView3 = (WFNewsImageView) container.findViewById(R.id.iv3);
			imageView1.setIvWidth(DeviceConfig.getDeviceWidth() / 3);
			imageView2.setIvWidth(DeviceConfig.getDeviceWidth() / 3);
			imageView3.setIvWidth(DeviceConfig.getDeviceWidth() / 3);

			View container2 = view.findViewById(R.id.detail_images_style06_bottom);
			WFNewsImageView imageView4 = (WFNewsImageView) container2.findViewById(R.id.iv1);
			WFNewsImageView imageView5 = (WFNewsImageView) container2.findViewById(R.id.iv2);
			WFNewsImageView imageView6 = (WFNewsImageView) container2.findViewById(R.id.iv3);
			imageView4.setIvWidth(DeviceConfig.getDeviceWidth() / 3);
			imageView5.setIvWidth(DeviceConfig.getDeviceWidth() / 3);
			imageView6.setIvWidth(DeviceConfig.getDeviceWidth() / 3);

			imageViews.add(imageView1);
			imageViews.add(imageView2);
			imageViews.add(imageView3);
			imageViews.add(imageView4);
			imageViews.add(imageView5);
			imageViews.add(imageView6);
			break;
		}
		// Seven images: two rows of thirds, then one full-width slot sized like the wide slot of
		// the three-image layout.
		case 7: {
			// 7
			view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.detail_images_style07, null);

			View container = view.findViewById(R.id.detail_images_style07_top);
			WFNewsImageView imageView1 = (WFNewsImageView) container.findViewById(R.id.iv1);
			WFNewsImageView imageView2 = (WFNewsImageView) container.findViewById(R.id.iv2);
			WFNewsImageView imageView3 = (WFNewsImageView) container.findViewById(R.id.iv3);
			imageView1.setIvWidth(DeviceConfig.getDeviceWidth() / 3);
			imageView2.setIvWidth(DeviceConfig.getDeviceWidth() / 3);
			imageView3.setIvWidth(DeviceConfig.getDeviceWidth() / 3);

			View container2 = view.findViewById(R.id.detail_images_style07_middle);
			WFNewsImageView imageView4 = (WFNewsImageView) container2.findViewById(R.id.iv1);
			WFNewsImageView imageView5 = (WFNewsImageView) container2.findViewById(R.id.iv2);
			WFNewsImageView imageView6 = (WFNewsImageView) container2.findViewById(R.id.iv3);
			imageView4.setIvWidth(DeviceConfig.getDeviceWidth() / 3);
			imageView5.setIvWidth(DeviceConfig.getDeviceWidth() / 3);
			imageView6.setIvWidth(DeviceConfig.getDeviceWidth() / 3);

			View container3 = view.findViewById(R.id.detail_images_style07_bottom);
			WFNewsImageView imageView7 = (WFNewsImageView) container3.findViewById(R.id.iv1);
			android.widget.LinearLayout.LayoutParams vg3lp = new android.widget.LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) (DeviceConfig.getDeviceWidth() * 0.618));
			imageView7.setLayoutParams(vg3lp);
			imageView7.setIvWidth(DeviceConfig.getDeviceWidth());

			imageViews.add(imageView1);
			imageViews.add(imageView2);
			imageViews.add(imageView3);
			imageViews.add(imageView4);
			imageViews.add(imageView5);
			imageViews.add(imageView6);
			imageViews.add(imageView7);

			break;
		}
		case 8: {
			// 8: one of two layouts, picked at random
			Random random = new Random();
			// nextInt(2) returns 0 or 1 with equal odds. Each build therefore picks either three
			// rows (2 + 3 + 3) or two rows of four. Both fill the list with eight slots in the
			// same reading order.
			if (random.nextInt(2) == 0) {
				view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.detail_images_style08, null);

				View container = view.findViewById(R.id.detail_images_style08_top);
				WFNewsImageView imageView1 = (WFNewsImageView) container.findViewById(R.id.iv1);
				WFNewsImageView imageView2 = (WFNewsImageView) container.findViewById(R.id.iv2);

				imageView1.setIvWidth(DeviceConfig.getDeviceWidth() / 2);
				imageView2.setIvWidth(DeviceConfig.getDeviceWidth() / 2);

				View container2 = view.findViewById(R.id.detail_images_style08_middle);
				WFNewsImageView imageView3 = (WFNewsImageView) container2.findViewById(R.id.iv1);
				WFNewsImageView imageView4 = (WFNewsImageView) container2.findViewById(R.id.iv2);
				WFNewsImageView imageView5 = (WFNewsImageView) container2.findViewById(R.id.iv3);
				imageView3.setIvWidth(DeviceConfig.getDeviceWidth() / 3);
				imageView4.setIvWidth(DeviceConfig.getDeviceWidth() / 3);
				imageView5.setIvWidth(DeviceConfig.getDeviceWidth() / 3);

				View container3 = view.findViewById(R.id.detail_images_style08_bottom);
				WFNewsImageView imageView6 = (WFNewsImageView) container3.findViewById(R.id.iv1);
				WFNewsImageView imageView7 = (WFNewsImageView) container3.findViewById(R.id.iv2);
				WFNewsImageView imageView8 = (WFNewsImageView) container3.findViewById(R.id.iv3);
				imageView6.setIvWidth(DeviceConfig.getDeviceWidth() / 3);
				imageView7.setIvWidth(DeviceConfig.getDeviceWidth() / 3);
				imageView8.setIvWidth(DeviceConfig.getDeviceWidth() / 3);

				imageViews.add(imageView1);
				imageViews.add(imageView2);
				imageViews.add(imageView3);
				imageViews.add(imageView4);
				imageViews.add(imageView5);
				imageViews.add(imageView6);
				imageViews.add(imageView7);
				imageViews.add(imageView8);

			} else {
				// Alternative layout: two rows of four quarter-width slots, 270 px each on a 1080
				// px screen.
				view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.detail_images_style08_2, null);

				View container = view.findViewById(R.id.detail_images_style08_2_top);
				WFNewsImageView imageView1 = (WFNewsImageView) container.findViewById(R.id.iv1);
				WFNewsImageView imageView2 = (WFNewsImageView) container.findViewById(R.id.iv2);
				WFNewsImageView imageView3 = (WFNewsImageView) container.findViewById(R.id.iv3);
				WFNewsImageView imageView4 = (WFNewsImageView) container.findViewById(R.id.iv4);

				imageView1.setIvWidth(DeviceConfig.getDeviceWidth() / 4);
				imageView2.setIvWidth(DeviceConfig.getDeviceWidth() / 4);
				imageView3.setIvWidth(DeviceConfig.getDeviceWidth() / 4);
				imageView4.setIvWidth(DeviceConfig.getDeviceWidth() / 4);

				View container2 = view.findViewById(R.id.detail_images_style08_2_bottom);
				WFNewsImageView imageView5 = (WFNewsImageView) container2.findViewById(R.id.iv1);
				WFNewsImageView imageView6 = (WFNewsImageView) container2.findViewById(R.id.iv2);
				WFNewsImageView imageView7 = (WFNewsImageView) container2.findViewById(R.id.iv3);
				WFNewsImageView imageView8 = (WFNewsImageView) container2.findViewById(R.id.iv4);
				imageView5.setIvWidth(DeviceConfig.getDeviceWidth() / 4);
				imageView6.setIvWidth(DeviceConfig.getDeviceWidth() / 4);
				imageView7.setIvWidth(DeviceConfig.getDeviceWidth() / 4);
				imageView8.setIvWidth(DeviceConfig.getDeviceWidth() / 4);

				imageViews.add(imageView1);
				imageViews.add(imageView2);
				imageViews.add(imageView3);
				imageViews.add(imageView4);
				imageViews.add(imageView5);
				imageViews.add(imageView6);
				imageViews.add(imageView7);
				imageViews.add(imageView8);

			}

			break;
		}

		}

	}

	/**
	 * Null when the constructor saw a count below 1, since no layout was inflated.
	 */
	public ViewGroup getView() {
		return view;
	}

	/**
	 * Empties the slot list only. The inflated views and the root returned by getView stay as they
	 * are.
	 */
	public void release() {
		imageViews.clear();
	}

}
