/*
 * Abstract base for news-detail fragments: subclasses must supply loadData and may override the
 * no-op hooks for image movement, photo viewing, skinning, scroll position and visibility checks.
 * It mirrors setUserVisibleHint into selfShowing and offers two helpers that fade a hidden view
 * in.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseNewsFragment extends Fragment {

    /** 详情页中设置app状态 */
    enum AppState {
        /**
         * Download state of an advertised app; DetailBottomAd picks its icon, label and click
         * action from these three values.
         */
        NOT_DOWNLOADED, HAS_INSTALL, FINISH_DOWNLOAD
    }

    protected int lightValue = -1;
    protected int lightProgress;

    protected boolean selfShowing; // 自身是否可见

    public boolean isSelfShowing() {
        return selfShowing;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public abstract void loadData();

    public void moveImage (float ratio) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Kept in step with the hint, so isSelfShowing reports the latest value passed in; it is
        // false until the first call.
        selfShowing = isVisibleToUser;
    }
    
    protected void showContent(View showView) {
        // The view must be non-null here; a view already shown is skipped, so a repeated call does
        // not restart the fade from alpha 0.
        if(!showView.isShown()) {
            showView.setAlpha(0f);
            showView.setVisibility(View.VISIBLE);

            // Clearing the listener drops any listener an earlier animation left on the view's
            // reused animator.
            showView.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .setListener(null);
        }
    }

    protected void showRecomView(View showView) {
        // Same fade as showContent but over 300 ms, and a null view is ignored.
        if(showView != null && !showView.isShown()) {
            showView.setAlpha(0f);
            showView.setVisibility(View.VISIBLE);

            showView.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .setListener(null);
        }
    }

    /**
     * Defaults for fragments without a photo viewer: it reports false, and the show and hide calls
     * do nothing.
     */
    public boolean isShowingPhotoView() {
        return false;
    }

    protected void showPhotoView(int positon) {

    }

    public void hidePhotoView() {

    }

    public void setStyleSkin() {

    }
    								
    public int getScrollY() {
        return 0;
    }

    public void scrollToY(int y) {

    }

    public String getNewsInfoId() {
        return "";
    }

    public void checkTheStateWhenVisible() {

    }

}
