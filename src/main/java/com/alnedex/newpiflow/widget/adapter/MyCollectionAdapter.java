/*
 * Shows the user's collected news items as list rows, each with a title, a source, a time, an
 * optional thumbnail and an optional selection checkbox. The rows come from CollectionDataPool.
 * Each notify call first copies the pool's current list into collections, and getCount, getItem
 * and getView read only that copy. Thumbnails load through a Volley request queue and an
 * ImageLoader backed by an in-memory map. Checkbox clicks update the pool's selection and then
 * report the item's id to SelecterListener. showCheck and setMode take effect only when rows are
 * bound again, and recycleAllBitmap ends all image work.
 */
package com.alnedex.newpiflow.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.controller.CollectionDataPool;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.newpiflow.widget.iv.PiImageView;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.alnedex.se.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class MyCollectionAdapter extends BaseAdapter 
{	
	private LayoutInflater mLayoutInflater ;

	private RequestQueue requestQueue;
	
	private ImageLoader.ImageCache imageCache;
	
	/**
	 * Holds every bitmap that ImageLoader stores, keyed by the string it passes in. Nothing is
	 * evicted until recycleAllBitmap clears the map.
	 */
	private HashMap<String, Bitmap> cache;
	
	private ImageLoader imageLoader;
	
	private CollectionDataPool collectionDataPool;
	
	private boolean mIsShowCheckBox;
	
	private Context mContext;
	
	private SelecterListener mSelecterListener;
	
	/**
	 * A value of 1 selects the dark colors and backgrounds in getView; any other value selects the
	 * light ones.
	 */
	private int mode;
	
	/**
	 * Empty until the first notify call refills it from the pool, so a fresh adapter reports zero
	 * rows.
	 */
	private ArrayList<FlowNewsinfo> collections;
	
	public SelecterListener getmSelecterListener() 
	{
		return mSelecterListener;
	}

	public void setmSelecterListener(SelecterListener mSelecterListener) {
		this.mSelecterListener = mSelecterListener;
	}


	/**
	 * Each adapter creates its own request queue, and Volley starts that queue's threads when it
	 * is created.
	 */
	public MyCollectionAdapter( final Context context ,int mode)
	{
		this.mode = mode;
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from( context );
		collectionDataPool = CollectionDataPool.getInstance(context);
		collections = new ArrayList<FlowNewsinfo>();
		cache = new HashMap<String, Bitmap>(30);
		requestQueue = Volley.newRequestQueue( context );
		imageCache = new ImageLoader.ImageCache() 
		{

			@Override
			public void putBitmap( String url,Bitmap bitmap )
			{
				cache.put( url, bitmap );
			}

			@Override
			public Bitmap getBitmap(String url) 
			{
				return cache.get( url );
			}
		};
		imageLoader = new ImageLoader( requestQueue, imageCache);
	}

	@Override
	public int getCount() 
	{
		return collections.size();
	}

	@Override
	public Object getItem( int position ) 
	{
		// A position at or past the end yields null, and getView hides such a row instead of
		// binding it.
		return collections.size() > position ? collections.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the pool's list is reordered.
		return position;
	}

	@Override
	public View getView( final int position , View convertView, ViewGroup parent )
	{
		final MyCollectionHolder myHolder ;
		if( convertView == null )
		{
			convertView = mLayoutInflater.inflate(R.layout.my_collection_list_item, null);
			
			myHolder = new MyCollectionHolder();
			
			myHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.news_myfavorite_checkedbox);
			
			myHolder.mHasImgImageView = (PiImageView) convertView.findViewById(R.id.news_myfavorites_hasimg_ImageView);
			myHolder.mTitle = (TextView) convertView.findViewById(R.id.news_myfavorite_title_TextView);
			myHolder.from = (TextView) convertView.findViewById(R.id.news_myfavorite_from_TextView);
			myHolder.mTime = (TextView) convertView.findViewById(R.id.news_myfavorite_time_TextView);
			
			// Text sizes are applied only when a row is inflated; recycled rows keep the sizes
			// they already have.
			TextViewTools.setTextViewSizeByComplexUnitPx(mContext , myHolder.mTitle, 17.8f);
			TextViewTools.setTextViewSizeByComplexUnitPx(mContext, myHolder.from, 13.2f);
			TextViewTools.setTextViewSizeByComplexUnitPx(mContext, myHolder.mTime, 13.2f);
			
			convertView.setTag(myHolder);
		}
		else
		{
			myHolder = (MyCollectionHolder) convertView.getTag();
		}
		
		final FlowNewsinfo flowNewsinfo = (FlowNewsinfo) getItem(position);
		if( flowNewsinfo != null )
		{	
			final String newsId = flowNewsinfo.getId();
			myHolder.mTitle.setText( flowNewsinfo.getTitle() );
			myHolder.from.setText( flowNewsinfo.getSrc() );
			myHolder.mTime.setText(flowNewsinfo.getTime());
			
			if ( StringTools.isNotEmpty( flowNewsinfo.getImgurl() ) )
			{
				myHolder.mHasImgImageView.setVisibility(View.VISIBLE);
				
				// The ImageView's tag records the sized URL it last requested. If a recycled view
				// last showed a different URL, its old bitmap is cleared so the wrong picture
				// never stays on this row. For example, if dip2px returns 150, the URL "u" becomes
				// "u&width=150&height=150".
				if( myHolder.mHasImgImageView.getTag() == null
						|| !myHolder.mHasImgImageView.getTag().equals(flowNewsinfo.getImgurl()+"&width="+DensityUtil.dip2px(mContext, 50)+"&height="+ DensityUtil.dip2px(mContext, 50)))
				{
					myHolder.mHasImgImageView.setImageBitmap(null);
					myHolder.mHasImgImageView.setLoadBitmapOk( false );
				}
			
				myHolder.mHasImgImageView.setTag( flowNewsinfo.getImgurl()+"&width="+DensityUtil.dip2px(mContext, 50)+"&height="+ DensityUtil.dip2px(mContext, 50));
				final MyCollectionHolder holder = myHolder;
				// The sized URL is both the request key and the tag. The same pixel size is also
				// passed as the maximum width and height.
				imageLoader.get(flowNewsinfo.getImgurl()+"&width="+DensityUtil.dip2px(mContext, 50)+"&height="+ DensityUtil.dip2px(mContext, 50), new ImageLoader.ImageListener() {
					@Override
					public void onProgress(int totalSize, int currentSize) {
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed load only marks the image as not loaded, so the view stays
						// blank.
						LogTools.showLog("zheng.hu", "图片获取失败"+"position = "+position);
						holder.mHasImgImageView.setLoadBitmapOk( false );
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						if( response != null ){
							// A response is shown only if the view's tag still matches this item's
							// URL. A late reply for a row whose view has since been reused for
							// another item is dropped.
							if(		( response.getBitmap() ) != null  && 
									holder.mHasImgImageView.getTag().equals(flowNewsinfo.getImgurl()+"&width="+DensityUtil.dip2px(mContext, 50)+"&height="+ DensityUtil.dip2px(mContext, 50)) )
							{
								holder.mHasImgImageView.setImageBitmap( response.getBitmap() );
								holder.mHasImgImageView.setLoadBitmapOk( true );
							}
						}
					}
				},DensityUtil.dip2px(mContext, 50) , DensityUtil.dip2px(mContext, 50) );
			}
			else
			{
				myHolder.mHasImgImageView.setVisibility(View.GONE);
			}
			
			// Select-all takes precedence over the per-id selection. A new click listener replaces
			// the old one on every bind, so it captures this bind's position and id.
			if(mIsShowCheckBox)
			{
				myHolder.mCheckBox.setVisibility(View.VISIBLE);
				if( collectionDataPool.isAllSelect() )
					myHolder.mCheckBox.setChecked( true );
				else if( collectionDataPool.isSelect( flowNewsinfo.getId() ))
					myHolder.mCheckBox.setChecked(true);
				else
					myHolder.mCheckBox.setChecked(false);
				
				final MyCollectionHolder holder = myHolder ;
				myHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						if( holder.mCheckBox.isChecked() )
						{
							// The pool is told the row position while the checked state is read by
							// id. Both refer to the same item only while collections and the
							// pool's list keep the same order.
							collectionDataPool.select( position );
						}
						else
						{
							collectionDataPool.deSelect( position );
						}
						
						// The listener is called after both checking and unchecking.
						if( mSelecterListener != null )
							mSelecterListener.onSelect(newsId);
					}
				});
			}
			else
			{
				myHolder.mCheckBox.setVisibility(View.GONE);
			}
			
			if( 1 == mode ){
				convertView.setBackgroundResource( R.drawable.collection_item_back_black );
				myHolder.mTitle.setTextColor( 0xffffffff );
				myHolder.from.setTextColor( 0xff96989c);
				myHolder.mTime.setTextColor( 0xff96989c );
				
				myHolder.mCheckBox.setBackgroundResource( R.drawable.my_collection_item_checkbox_selector_night );
			}
			else
			{
				convertView.setBackgroundResource( R.drawable.collection_item_back_white );
				myHolder.mTitle.setTextColor( 0xff383838 );
				myHolder.from.setTextColor( 0xffa7a7a7);
				myHolder.mTime.setTextColor( 0xffa7a7a7 );
				
				myHolder.mCheckBox.setBackgroundResource( R.drawable.my_collection_item_checkbox_selector_day );
			}
		}
		else
		{
			// Only a position with no item reaches this branch, and here the row is hidden.
			convertView.setVisibility( View.GONE );
		}
		
		return convertView ;
	}
	
	/**
	 * Only rows bound after this call change, so a notify call is needed to update the visible
	 * rows.
	 */
	public void showCheck( boolean isShowCheckBoxe )
	{
		this.mIsShowCheckBox = isShowCheckBoxe;
	}
	
	
	/**
	 * Attached to each inflated row with setTag, so recycled rows skip the findViewById lookups.
	 */
	private static class MyCollectionHolder
	{
		public CheckBox mCheckBox;
		public PiImageView mHasImgImageView;
		public TextView mTitle ;
		public TextView from ;
		public TextView mTime ;
	}

	public interface SelecterListener
	{
		public void onSelect( String newsId );
	}
	
	/**
	 * Like showCheck, a new mode appears only once the rows are bound again.
	 */
	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	/**
	 * Every cached bitmap is recycled and the image queue's threads stop. Views still holding one
	 * must not draw it again.
	 */
	public void recycleAllBitmap()
	{
		Set<String> keys = cache.keySet();
		for( String key : keys )
		{
			cache.get( key ).recycle();
		}
		
		// The map is cleared after the recycle loop so ImageLoader cannot hand out a recycled
		// bitmap from it.
		cache.clear();
		// Nothing in this adapter restarts the queue, so later getView calls no longer get images.
		requestQueue.stop();
	}
	

	@Override
	public void notifyDataSetChanged() 
	{
		// The copy is refilled before super is called, so the list reads the new count when it
		// redraws.
		collections.clear();
		collections.addAll(collectionDataPool.getCollectionFlowNewsinfos());
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated()
	{
		collections.clear();
		collections.addAll(collectionDataPool.getCollectionFlowNewsinfos());
		super.notifyDataSetInvalidated();
	}
	
}
