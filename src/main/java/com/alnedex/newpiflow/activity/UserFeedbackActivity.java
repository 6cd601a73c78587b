/*
 * Lets the user write feedback with optional contact details and sends it through
 * PiflowInfoManager, with a loading dialog shown while the request is out. Text that fails to
 * send, or is typed with no network, is saved under FEEDBACK_STR_KEY and put back in the editor
 * next time; a successful send clears it. A counter appears once the text is within 50 characters
 * of MAX_TEXT_NUM. The flags isSending, isTouchKeycodeBack and isDestroyed let the shared callback
 * decide whether to toast, whether to close, and whether the dialog may be dismissed.
 */
package com.alnedex.newpiflow.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.widget.other.SendLoadingDialog;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.StringTools;
import com.alnedex.se.tools.Tools;

/**
 * 用户反馈
 */
public class UserFeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sets only where the counter appears; the shown listener does not cut text at this length.
     */
    private static final int MAX_TEXT_NUM = 1000;
    private ImageView mGoBackIV, mSendIV;
    private EditText mFeedbackET, mContactInfoET;
    private TextView mTips, mNum;
    private static final String FEEDBACK_STR_KEY = "FEEDBACK_STR_KEY";
    private PiflowInfoManager infoManager;

    /**
     * Set when the loading dialog is closed with back; a later success then keeps the screen open
     * instead of finishing it.
     */
    private boolean isTouchKeycodeBack;

    private SendLoadingDialog sendLoadingDialog;

    /**
     * Last text sent or attempted; compared with the current text so that a repeat tap while
     * sending does not send the same text again.
     */
    private String feedbackStr;
    private boolean isSending;//发送消息正在发送中
    private boolean isDestroyed;

    /**
     * Shared by every send; both its success and failure paths dismiss the dialog and clear
     * isSending.
     */
    private DownloadCallback<String> callback = new DownloadCallback<String>(){

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String data) {
            sendLoadingDialogDismiss();
            isSending = false;
            feedbackStr = "";
            // Clears the saved draft so the next opening starts empty.
            Tools.setInformain(FEEDBACK_STR_KEY, "", UserFeedbackActivity.this);
            mTips.setVisibility(View.INVISIBLE);
            // The reply can arrive after the screen has closed, so the toast is skipped once the
            // activity is destroyed.
            if (!isDestroyed) {

                ToastTools.showToast(UserFeedbackActivity.this, R.string.user_feedback_update_success);
            }
            // Success closes the screen unless the user backed out of the loading dialog, in which
            // case they stay here.
            if (!isTouchKeycodeBack) {
                finish();
            }
        }

        @Override
        public void onLoading(String serverinfo, long total, int percent) {

        }

        @Override
        public void onFailure(String strMsg) {
            sendLoadingDialogDismiss();
            isSending = false;
            // Saves the current text as a draft and shows the retry tip.
            updataFailure();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.activity_anim_zoom_in,
                R.anim.activity_anim_zoom_out);
        setContentView(R.layout.ya_user_feedback);
        init();
    }

    @Override
    protected void initViews() {
        mGoBackIV = (ImageView) findViewById(R.id.user_feedback_goback);
        mSendIV = (ImageView) findViewById(R.id.user_feedback_send);
        mFeedbackET = (EditText) findViewById(R.id.user_feedback_edit);
        mContactInfoET = (EditText) findViewById(R.id.user_feedback_contact_information_edit);
        mTips = (TextView) findViewById(R.id.user_feedback_tips);
        mNum = (TextView) findViewById(R.id.user_feedback_num);
        TextViewTools.setTextViewSizeByComplexUnitPx(UserFeedbackActivity.this, (TextView) findViewById(R.id.user_feedback_title), 13);
        TextViewTools.setEditTextSizeByComplexUnitPx(UserFeedbackActivity.this, mFeedbackET, 13);
        TextViewTools.setEditTextSizeByComplexUnitPx(UserFeedbackActivity.this, mContactInfoET, 13);

        TextViewTools.setTextViewSizeByComplexUnitPx(UserFeedbackActivity.this, mTips, 12);
        TextViewTools.setTextViewSizeByComplexUnitPx(UserFeedbackActivity.this, mNum, 12);
        TextViewTools.setTextViewSizeByComplexUnitPx(UserFeedbackActivity.this, (TextView) findViewById(R.id.user_feedback_contact_title), 13);
        initListener();
    }

    @Override
    protected void initData() {
        // Restores a draft left by a failed send; the empty default leaves the editor blank.
        feedbackStr = Tools.getInformain(FEEDBACK_STR_KEY, "", this);
        mFeedbackET.setText(feedbackStr);
        if (StringTools.isNotEmpty(feedbackStr)) {
            Editable content = mFeedbackET.getText();
            // Moves the cursor to the end of the restored text so that typing continues after it.
            if (content instanceof Spannable) {
                Spannable mSpan = content;
                Selection.setSelection(mSpan, content.length());
            }
        }
    }

    @Override
    protected void initMembers() {
        infoManager = new PiflowInfoManager(this);
        // Built before the views; its back-key callback only records that back was pressed.
        sendLoadingDialog = new SendLoadingDialog.Builder(this).create();
        sendLoadingDialog.setCallback(new SendLoadingDialog.Callback() {
            @Override
            public void onKeycodeBack() {
                isTouchKeycodeBack = true;
            }
        });
    }

    @Override
    protected void init() {
        initMembers();
        initViews();
        initData();
    }

    private void initListener() {
        mGoBackIV.setOnClickListener(this);
        mSendIV.setOnClickListener(this);
        mFeedbackET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                LogTools.showLog("feedback", ":" + s.toString() + " count:" + count + " length" + s.length());
                // The counter shows the distance from the limit: at 960 characters length is -40
                // and it shows "-40", at 1010 it shows "10", and below 950 it is hidden.
                int length = s.length() - MAX_TEXT_NUM;
                if (length >= -50) {
                    mNum.setVisibility(View.VISIBLE);
                    mNum.setText(length + "");
                } else {
                    mNum.setVisibility(View.INVISIBLE);
                }


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_feedback_goback:
                // Dismisses the dialog before closing so that it is not left showing.
                sendLoadingDialogDismiss();
                finish();
                break;
            case R.id.user_feedback_send:
                // Blank or whitespace-only feedback is ignored without any message.
                final String fStr = mFeedbackET.getText().toString().trim();
                if (StringTools.isNotEmpty(fStr)) {
                    String mContactInfoStr = mContactInfoET.getText().toString().trim();
                    if (NetWorkUtil.isNetworkAvailable(this)) {
                        // While a send is in flight, changed text starts another request; the same
                        // text only shows the dialog again and waits for the pending reply.
                        if (isSending) {
                            if (!fStr.equals(feedbackStr)) {
                                isSending = true;
                                sendLoadingDialogShow();
                                feedbackStr = fStr;
                                infoManager.updateUserFeedback(feedbackStr, mContactInfoStr, callback);
                            } else {
                                isSending = true;
                                sendLoadingDialogShow();
                            }
                        } else {
                            isSending = true;
                            sendLoadingDialogShow();
                            feedbackStr = fStr;
                            infoManager.updateUserFeedback(feedbackStr, mContactInfoStr, callback);
                        }
                    } else {
                        // With no network nothing is sent; updataFailure stores the text as a
                        // draft.
                        feedbackStr = fStr;
                        updataFailure();
                    }

                }
                break;
        }
    }

    /**
     * Shows the dialog only if it is not already showing. It resets isTouchKeycodeBack, so a back
     * press on an earlier dialog no longer keeps the screen open after success.
     */
    public void sendLoadingDialogShow() {
        if (sendLoadingDialog != null && !sendLoadingDialog.isShowing()) {
            sendLoadingDialog.show();
            isTouchKeycodeBack = false;
        }
    }

    /**
     * Saves feedbackStr even after destruction, so a late failure still keeps the draft.
     */
    public void updataFailure() {
        if (!isDestroyed) {
            ToastTools.showToast(this, R.string.verson_net_error);
        }
        Tools.setInformain(FEEDBACK_STR_KEY, feedbackStr, this);
        mTips.setVisibility(View.VISIBLE);
    }

    /**
     * Marks destruction so that late callbacks skip toasts and dialog dismissal.
     */
    @Override
    protected void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_anim_zoom_in,
                R.anim.activity_anim_zoom_out);
    }

    /**
     * Skips dismissal once the activity is destroyed, because late network replies still call
     * this.
     */
    public void sendLoadingDialogDismiss() {
        if (sendLoadingDialog != null && !isDestroyed && sendLoadingDialog.isShowing()) {
            sendLoadingDialog.dismiss();
        }
    }
}
