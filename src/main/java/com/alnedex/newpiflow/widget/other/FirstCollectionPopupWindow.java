/*
 * Shows a small popup with one button that toggles whether a feed item is disliked. The owner sets
 * the ItemView with setCurrentItemView, then calls setDataItem, which labels the button from the
 * item's isNoLick flag and attaches the click handler. A click closes the popup, flips the flag on
 * the item, mirrors it on the ItemView and in PiScrollView through addApper or delApper keyed by
 * the news id, and reports only a new dislike to the server. If no ItemView was set, a click just
 * closes the popup.
 */
package com.alnedex.newpiflow.widget.other;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.model.PiDataItem;
import com.alnedex.newpiflow.widget.main.ItemView;
import com.alnedex.newpiflow.widget.main.PiScrollView;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.LogTools;

public class FirstCollectionPopupWindow extends PopupWindow {
    private LayoutInflater inflater;
    private View contentView;
    private TextView firstHateText;
    private Context mContext;
    private ItemOnClickListener itemOnClickListener;
    /**
     * Row view that gets the dislike state on a click; it may be null, and then the click changes
     * nothing.
     */
    private ItemView currentItemView;
    private PiDataItem dataItem;
    //If the item has been disliked,the item status is UNLICK;
    private final static int UNLICK = 1;

    public FirstCollectionPopupWindow(Context context) {
        mContext = context;
        initView(context);
    }

    /**
     * Store the item before findView, because findView reads its isNoLick flag to pick the label,
     * so the item passed here must not be null. A new handler replaces the old one on each call,
     * so the last item set is the one a click acts on.
     */
    public void setDataItem(PiDataItem dataItem) {
        this.dataItem = dataItem;
        findView();
        if (dataItem != null) {
            OnFirstHateTextClick(dataItem);
        }
    }

    public void setCurrentItemView(ItemView currentItemView) {
        this.currentItemView = currentItemView;
    }


    /**
     * Each call attaches a fresh listener that captures the given item, so the flag it flips
     * belongs to that item even if the field changes later.
     */
    private void OnFirstHateTextClick(final PiDataItem dataItem) {
        firstHateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes first, so it closes on every click, including one with no
                // ItemView to update.
                dismiss();
                if (currentItemView != null) {
                    // isNoLick true means the item is disliked, so a click undoes it; false means
                    // the click marks it disliked.
                    if (dataItem.isNoLick) {
                        dataItem.setNoLick(false);
                        currentItemView.unLike(false);
                        String id = dataItem.getNewsinfo().getId();
                        // Undoing a dislike only updates local state; no request reaches the
                        // server for it.
                        PiScrollView.delApper(id);
                    } else {
                        dataItem.setNoLick(true);
                        currentItemView.unLike(true);
                        // Only the new-dislike branch sends the server request, with status UNLICK
                        // (1), the item's news id and its type.
                        updateLickCallback(dataItem);
                        String id = dataItem.getNewsinfo().getId();
                        PiScrollView.addApper(id);

                    }
                    update();
                }
            }

            // Fire-and-forget report through a new PiflowInfoManager; both outcomes are only
            // logged, so a failed upload leaves the local dislike in place.
            private void updateLickCallback(PiDataItem dataItem) {
                PiflowInfoManager mPiflowInfoManager = new PiflowInfoManager(mContext);
                mPiflowInfoManager.updateLike(dataItem.getNewsinfo().getId(), dataItem.getNewsinfo().getType(), UNLICK, new DownloadCallback<Result>() {
                	
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(String strMsg, long loaded, int percent) {
                    }

                    @Override
                    public void onSuccess(Result t) {
                        LogTools.showLog("hui", "成功上传负反馈到服务器！");

                    }

                    @Override
                    public void onFailure(String strMsg) {
                        LogTools.showLog("hui", "上传负反馈到服务器失败！");

                    }


                });
            }
        });

    }

    private void findView() {
        firstHateText = (TextView) contentView.findViewById(R.id.hate_button_tv);
        // 12 dp is turned into pixels and set in px units, so the size follows screen density but
        // not the user's font-scale setting.
        firstHateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(mContext, 12));
        // The label shows the action a click will take: cancel-dislike for an item already
        // disliked, dislike otherwise.
        if (dataItem.isNoLick) {
            firstHateText.setText(mContext.getResources().getText(R.string.first_cancel_hate));
        } else {
            firstHateText.setText(mContext.getResources().getText(R.string.first_hate));
        }
        LogTools.showLog("hui", "-----dataItem.isNoLick-----" + dataItem.isNoLick);
    }

    /**
     * Inflates the layout once, in the constructor; findView later looks up the button inside this
     * same contentView.
     */
    private void initView(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ya_first_collection_popwindow, null);

        // Fixed 120 × 55 dp window, converted to pixels for the current screen density.
        setWidth(DensityUtil.dip2px(context, 120));
        setHeight(DensityUtil.dip2px(context, 55));
        setContentView(contentView);
        // Focusable plus outside-touchable lets a tap outside the window or the back key close the
        // popup.
        setFocusable(true);
        setOutsideTouchable(true);
        // 刷新状态
        update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(00000000);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);
        // 设置弹出窗体显示时的动画
        setAnimationStyle(R.style.PopupAnimation);
    }

    public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    public interface ItemOnClickListener {
        void clickOne();

        void clickTwo();

        void clickThress();
    }
}
