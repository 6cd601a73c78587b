/*
 * Footer row that shows one of three looks: a spinner with a load-more label, an error icon with a
 * load-error label, or text alone when there is no more data. Each constructor inflates the same
 * layout into this view and ends in the error look, so a caller must switch to the loading look
 * itself before fetching. The setters only toggle the progress bar and error icon and swap the
 * text; which look is current is not stored anywhere.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.tools.TextViewTools;

/**
 *
 * Description: 底部加载提示视图
 *
 */
public class BottomLoadingHintView extends LinearLayout {
    private View mThisView; // 该组件view

    private ProgressBar mPb;
    
    private ImageView mIconError;

    private TextView mTv;
    
    private LinearLayout layout; //布局layout
    
    public BottomLoadingHintView(Context context) {
        super(context);
        init(context);
    }

    public BottomLoadingHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomLoadingHintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout's children under this LinearLayout, so
        // mThisView is this view itself and the lookups below search its children.
        mThisView = LayoutInflater.from(context).inflate(R.layout.bottom_loading_hint, this);
        layout = (LinearLayout) mThisView.findViewById(R.id.bottom_loading_hint_view);
        mPb = (ProgressBar) mThisView.findViewById(R.id.bottom_loading_pb);
        mIconError = (ImageView)mThisView.findViewById(R.id.bottom_icon_error);
        mTv = (TextView) mThisView.findViewById(R.id.bottom_load_hint_text);
        // The text size is set in code through TextViewTools, overriding any size given in the
        // layout.
        TextViewTools.setTextViewSizeByComplexUnitPx(context, mTv, 15);
        setDefaultState();
    }

    public void setLoadingState() {
        mPb.setVisibility(View.VISIBLE);
        mIconError.setVisibility(View.GONE);
        mTv.setText(R.string.load_more);
    }

    public void setDefaultState() {
        mPb.setVisibility(View.GONE);
        mIconError.setVisibility(View.VISIBLE);
        mTv.setText(R.string.load_error);
    }
    
    public void setNoMoreData() {
        mPb.setVisibility(View.GONE);
        mIconError.setVisibility(View.GONE);
        mTv.setText(R.string.comm_no_more_data);
    }
    
    public void setBackground(int res){
        // layout is null if the inflated layout has no view with that id, and then the call does
        // nothing.
        if(null != layout){
            layout.setBackgroundResource(res);
        }
    }
}
