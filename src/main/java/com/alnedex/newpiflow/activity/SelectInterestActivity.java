/*
 * Runs a full-screen onboarding screen that pages vertically through an optional gender picker and
 * an interest picker, then saves the choices and closes. The "showGender" intent extra decides
 * both whether the gender page is added and whether a splash animation plays before closing. Both
 * pages are plain Views held in the views list and served by an anonymous PagerAdapter. The pages
 * report back through one AUserGuideListener, which saves the choices, moves the pager or ends the
 * screen. Closing goes through the overridden finish(), which broadcasts removal of the user-guide
 * entry, releases the pages and clears the splash reference.
 */
package com.alnedex.newpiflow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.biz.InterestBiz;
import com.alnedex.newpiflow.userguide.UserGuideFragmentSelectGender;
import com.alnedex.newpiflow.userguide.UserGuideFragmentSelectInterest;
import com.alnedex.newpiflow.widget.SplashView;
import com.alnedex.newpiflow.widget.VerticalViewPager;
import com.alnedex.newpiflow.widget.main.PiScrollView;
import com.alnedex.se.NContext;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.AsyncCallback;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.event.Event;
import com.alnedex.se.tools.LogTools;

import java.util.ArrayList;
import java.util.Set;

public class SelectInterestActivity extends Activity {
    /**
     * Gender page; created only when showGender is true, so it stays null otherwise.
     */
    private UserGuideFragmentSelectGender gender;
    private UserGuideFragmentSelectInterest interest;
    private InterestBiz mInterestMgr;
    private PagerAdapter adapter;
    private ViewGroup main;
    private AUserGuideListener mListener;
    private VerticalViewPager verticalViewPager;
    private PiflowInfoManager mPiflowInfoManager;

    /**
     * Read from the "showGender" intent extra, default false; when false the pager holds a single
     * page.
     */
    private boolean showGender;
    /**
     * Pages in display order: the gender page at index 0 if shown, then the interest page.
     */
    private ArrayList<View> views;

    /**
     * Created only when showGender is true; finish() sets it to null so a pending delayed runnable
     * can tell that the screen has closed.
     */
    private SplashView splashView;

    private String TAG = "SelectInterestActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        // Capacity 3 is only an initial size; at most two views are added below.
        views = new ArrayList<View>(3);
        showGender = intent.getBooleanExtra("showGender", false);
        if (mPiflowInfoManager == null) {
            mPiflowInfoManager = new PiflowInfoManager(this);
        }
        // Zoom transition on entry; finish() applies the same pair on exit.
        overridePendingTransition(R.anim.activity_anim_zoom_in,
                R.anim.activity_anim_zoom_out);
        mInterestMgr = new InterestBiz(this);
        mListener = new AUserGuideListener();
        setContentView(R.layout.ya_main_interest_layout);
        main = (ViewGroup) findViewById(R.id.interest_main_group);

        verticalViewPager = (VerticalViewPager) findViewById(R.id.interest_Viewpage);

        // The order of the adds sets page indices: with showGender, gender is page 0 and interest
        // is page 1; without it, interest is page 0.
        if (showGender) {
            gender = new UserGuideFragmentSelectGender(this);
            gender.init(-1, mListener);
            views.add(gender);
        }
        interest = new UserGuideFragmentSelectInterest(this);
        // The interest page starts from the gender already stored by InterestBiz; onGenderSelected
        // later replaces it with the picked one.
        interest.init(mInterestMgr, mListener, mInterestMgr.getGender(), false);
        views.add(interest);

        // The splash is added to the root group only in the gender flow, and stays hidden until
        // onNextStep shows it.
        if (showGender) {
            initSplashView();
        }

        // Adapter over the fixed views list; each page object is the View itself, so
        // isViewFromObject is an identity check.
        adapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same View instance is added again whenever the pager recreates the page;
                // destroyItem removes it first, so it has no parent when added back.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return views.size();
            }
        };
        verticalViewPager.setAdapter(adapter);
    }

    /**
     * Callbacks the guide pages use to drive this activity.
     */
    public interface UserGuideListener {
        void onGenderSelected();

        void onSave();

        void onFinish();

        void onNextStep();
    }

    /**
     * Works directly on this activity's fields, so the page fields must still be set when a page
     * calls it.
     */
    public class AUserGuideListener implements UserGuideListener {

        @Override
        public void onGenderSelected() {
            // Copies the picked gender to the interest page before paging from gender (index 0) to
            // interest (index 1).
            interest.setGender(gender.getGender());
            verticalViewPager.setCurrentItem(verticalViewPager.getCurrentItem() + 1);
        }

        /**
         * Saves the gender only when the gender page exists, then starts the interest upload; this
         * returns before the upload finishes.
         */
        @Override
        public void onSave() {
            final Set<String> interestList = interest.getInterest();
            if (gender != null) {
                mInterestMgr.saveGender(gender.getGender());
            }
            mInterestMgr.saveCustomInterest(interestList,
                    new DownloadCallback<Result>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(Result data) {
                            // In the flow without gender, the channel list is told to refresh once
                            // the upload succeeds; onFinish sends the same broadcast in both
                            // flows.
                            if (!showGender) {
                                Intent intent = new Intent(PiScrollView.CHANGE_CHOOSE_CHANNEL);
                                sendBroadcast(intent);
                            }
                        }

                        @Override
                        public void onLoading(String serverinfo, long total, int percent) {
                        }

                        @Override
                        public void onFailure(String strMsg) {
                            // A failed upload is only logged; nothing is retried.
                            LogTools.e(TAG, "interest mgr, upload custom interest failed");
                        }
                    });
        }

        @Override
        public void onFinish() {
            Intent intent = new Intent(PiScrollView.CHANGE_CHOOSE_CHANNEL);
            sendBroadcast(intent);
            finish();
        }

        @Override
        public void onNextStep() {

            // In the gender flow the splash slides up over the pager, and the pager is hidden when
            // the animation ends.
            if (showGender) {
                Animation upShowAnimation = AnimationUtils.loadAnimation(SelectInterestActivity.this, R.anim.up_show);
                upShowAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        verticalViewPager.setVisibility(View.GONE);
                    }
                });
                splashView.startAnimation(upShowAnimation);
                splashView.setVisibility(View.VISIBLE);
            }

            // Runs in both flows: it closes at once without gender, or after the splash sequence
            // with it.
            loadingDataEnded();
        }
    }


    /**
     * Compares the catalog hash stored by PiflowInfoManager with the one InterestBiz holds, and
     * schedules a catalog update when they differ. A stored hash of -1 skips the check.
     */
    public void checkInterestCatalog() {
        int hashCode = mPiflowInfoManager.getInterestCatalogHashCode();
        if (hashCode != -1) {
            final InterestBiz interestBiz = new InterestBiz(this);
            if (interestBiz.getHashCode() != hashCode) {
                LogTools.showLog("dev.log", "--------检查更新-------");
                // The update runs 10 seconds (10 * 1000 ms) later on the shared handler; its
                // results are only logged.
                NContext.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interestBiz.updateInterestCatalog(new AsyncCallback() {
                            @Override
                            public void onSuccess(Bundle args) {
                                LogTools.d(TAG, "update interest catalog done");
                            }

                            @Override
                            public void onFailed(int retCode, Bundle args) {
                                LogTools.e(TAG, "update interest catalog failed");
                            }

                            @Override
                            public void onTimeout() {
                                LogTools.e(TAG, "update interest catalog timeout");
                            }
                        });
                    }
                }, 10 * 1000);
            }

        }
    }

    /**
     * Builds the splash from colour, dimension, integer and array resources, enables
     * remove-on-end, and attaches it hidden to the root group.
     */
    private void initSplashView() {
        splashView = new SplashView(this);
        splashView.setRemoveFromParentOnEnd(true);
        splashView.setSplashBackgroundColor(getResources().getColor(R.color.splash_bg));
        splashView.setSingleCircleColor(getResources().getColor(R.color.aqua));
        splashView.setRotationRadius(getResources().getDimensionPixelOffset(R.dimen.splash_rotation_radius));
        splashView.setCircleRadius(getResources().getDimensionPixelSize(R.dimen.splash_circle_radius));
        splashView.setRotationDuration(getResources().getInteger(R.integer.splash_rotation_duration));
        splashView.setSplashDuration(getResources().getInteger(R.integer.splash_duration));
        splashView.setCircleColors(getResources().getIntArray(R.array.splash_circle_colors));

        main.addView(splashView);
        splashView.setVisibility(View.GONE);
    }

    /**
     * In the gender flow it waits 1000 ms, plays the splash disappear animation and closes in its
     * onEnd; otherwise it closes at once.
     */
    private void loadingDataEnded() {
        if (showGender) {
            interest.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Back pressed during the delay: finish() has already closed the screen.
                    if (splashView == null) {
                        return;
                    }
                    splashView.splashAndDisappear(new SplashView.ISplashListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onUpdate(float completionFraction) {
                        }

                        @Override
                        public void onEnd() {
                            // Closing waits for the splash animation to end, so the screen does
                            // not vanish mid-animation.
                            mListener.onFinish();
                        }
                    });
                }
            }, 1000);
        } else {
            mListener.onFinish();
        }
    }

    /**
     * Releases the interest page if finish() has not already done so; finish() nulls the field, so
     * release runs once either way.
     */
    @Override
    public void onDestroy() {
        mInterestMgr = null;
        if (interest != null) {
            interest.release();
            interest = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Tells the master view to remove the user-guide entry before the pages are released.
        NContext.getInstance().getNotificationCenter().postBroadcast(this,
                Event.BROADCAST_RECEIVER_MASTER_VIEW, "REMOVE_USER_GUIDE_ENTRY",
                null);
        // Clearing references here, not only in onDestroy, lets the delayed runnable in
        // loadingDataEnded see splashView as null and stop.
        mInterestMgr = null;
        if (interest != null) {
            interest.release();
            interest = null;
        }
        if (gender != null) {
            gender.release();
            gender = null;
        }

        if (splashView != null) {
            splashView = null;
        }

        // The override pair after super.finish() gives the exit the same zoom animation as the
        // entry.
        super.finish();
        overridePendingTransition(R.anim.activity_anim_zoom_in,
                R.anim.activity_anim_zoom_out);
    }


    /**
     * Back on page 1 returns to page 0 instead of leaving; the pager has a page 1 only in the
     * gender flow.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && verticalViewPager.getCurrentItem() == 1) {
            verticalViewPager.setCurrentItem(0);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
