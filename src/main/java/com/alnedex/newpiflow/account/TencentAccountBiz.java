/*
 * Runs QQ login through the Tencent SDK as a process-wide singleton and keeps the session in an
 * encrypted account file. login first reloads the stored open id, token and expiry into static
 * fields and the SDK, and opens the SDK login UI only if that session is not valid. On success,
 * BaseUiListener stores the returned credentials and sends the open id and token to the backend
 * through PiflowInfoManager.updateAccountMsg. The "ltk" value the backend returns is then saved as
 * the local token, both in MustParam and in the account file. The activity that calls login must
 * forward its onActivityResult here, or the SDK never delivers the login result.
 */
package com.alnedex.newpiflow.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.model.MustParam;
import com.alnedex.se.model.account.AccountTools;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentAccountBiz {

    public static final String APP_ID = "YOUR_TENCENT_APP_ID";
    public static final String TAG = "TencentAccountBiz";

    // Tencent参数名称
    public static final String TENCENT_OPEN_ID_KEY = "TENCENT_OPEN_ID_KEY";
    public static final String TENCENT_ACCESS_TOKEN_KEY = "TENCENT_ACCESS_TOKEN_KEY";
    public static final String TENCENT_EXPIRES_IN_KEY = "TENCENT_EXPIRES_IN_KEY";
    private Tencent mTencent;
    private Context mContext;

    /**
     * Static and shared by all callers; they hold the last values loaded from the file or received
     * at login, and are empty until then.
     */
    public static String param_open_id = "";
    public static String param_access_token = "";
    public static String param_expires_in = "";

    private static TencentAccountBiz mTencentAccountBiz;

    private TencentAccountBiz(Context context) {
        mContext = context;
        mTencent = Tencent.createInstance(APP_ID, context);
    }

    /**
     * Lazily created; the context passed on the first call is kept for the instance's whole
     * lifetime, and later contexts are ignored.
     */
    public static TencentAccountBiz getInstance(Context context) {
        if (mTencentAccountBiz == null) {
            mTencentAccountBiz = new TencentAccountBiz(context);
        }
        return mTencentAccountBiz;
    }

    private void initData() {
        // 读取参数文件 设置Tencent参数
        String jsonStr = AccountTools.getJsonDecryptString(AccountTools.getAccountFilePath(mContext));
        LogTools.showLog(TAG, "Tencent: account file read");
        // If a key is missing, getString throws and the rest is skipped. Example: with a token but
        // no expiry, param_access_token changes but the SDK is not updated.
        if (StringTools.isNotEmpty(jsonStr)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonStr);
                param_access_token = jsonObject.getString(TENCENT_ACCESS_TOKEN_KEY);
                param_expires_in = jsonObject.getString(TENCENT_EXPIRES_IN_KEY);
                param_open_id = jsonObject.getString(TENCENT_OPEN_ID_KEY);
                LogTools.showLog(TAG, "Tencent: account data parsed");
                mTencent.setOpenId(param_open_id);
                mTencent.setAccessToken(param_access_token, param_expires_in);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void login(Activity act) {

        initData();
        //　判断腾讯是否登陆
        if (!mTencent.isSessionValid()) {
            mTencent.login(act, "all", new BaseUiListener());
        }
    }

    public void logout(Activity act) {
        //　腾讯注销
        if (mTencent != null && mTencent.isSessionValid()) {
            mTencent.logout(act.getApplicationContext());
        }
    }

    //　获取腾讯授权信息
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            // These are the key names of the SDK login response; they are re-stored under the
            // TENCENT_* keys that initData reads back.
            param_access_token = jsonObject.getString("access_token");
            param_expires_in = jsonObject.getString("expires_in");
            param_open_id = jsonObject.getString("openid");
            // Credentials are persisted and applied only when all three are non-empty; any
            // exception leaves the file and the SDK with their previous values.
            if (!TextUtils.isEmpty(param_access_token) && !TextUtils.isEmpty(param_expires_in) && !TextUtils.isEmpty(param_open_id)) {

                // 将腾讯授权信息写入文件
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put(TENCENT_ACCESS_TOKEN_KEY, param_access_token);
                hashMap.put(TENCENT_EXPIRES_IN_KEY, param_expires_in);
                hashMap.put(TENCENT_OPEN_ID_KEY, param_open_id);
                AccountTools.putValueAndEncrypt(hashMap, AccountTools.getAccountFilePath(mContext));
                mTencent.setAccessToken(param_access_token, param_expires_in);
                mTencent.setOpenId(param_open_id);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 在调用Login的Activity或者Fragment中重写onActivityResult方法 如果需要处理的话
     *
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding this lets the SDK deliver the login result to the BaseUiListener passed to
        // login.
        mTencent.onActivityResult(requestCode, resultCode, data);
    }


    // 用登录返回的openID联网获取后台自己用户的Token，并保存
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // The SDK response is cast to JSONObject and parsed before the backend call, which
            // then reads the static fields just set.
            initOpenidAndToken((JSONObject) response);
            // Sends the open id and token to the backend; the callback below receives its JSON
            // reply.
            new PiflowInfoManager(mContext).updateAccountMsg(param_open_id, param_access_token, 1, null,
                    new DownloadCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject t) {
                            LogTools.showLog(TAG, "onSuccess");
                            String ltk = null;
                            try {
                                // A reply without "ltk" throws here and nothing is saved.
                                // MustParam is set before the file write, so a failed write still
                                // leaves the in-memory token set.
                                ltk = t.getString("ltk");
                                MustParam.newInstance(mContext).setLocalToken(ltk);
                                // 保存后台返回的token串
                                AccountTools.putValueAndEncrypt("LOCAL_TOKEN_KEY", ltk, AccountTools.getAccountFilePath(mContext));
                                LogTools.showLog(TAG, "ltk saved");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onLoading(String label, long current, int total) {

                        }

                        @Override
                        public void onFailure(String strMsg) {
                            LogTools.showLog(TAG, "onFailure:" + strMsg);
                        }
                    });

        }

        /**
         * Errors and cancellation change no state; the static fields keep their earlier values.
         */
        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }
}
