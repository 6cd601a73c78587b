package com.alnedex.newpiflow.widget.other;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.se.tools.DensityUtil;

/**
 * A loading dialog that stays open on outside taps and tells an optional callback when the back
 * key is pressed.
 */
public class SendLoadingDialog extends Dialog {

    private Context context;

    public interface Callback {
        public void onKeycodeBack();

    }

    public SendLoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The callback runs before the default handling, and super is still called, so the back
        // key keeps its usual effect on the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && callback != null) {
            callback.onKeycodeBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public static class Builder {
        private Context mContext;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * Inflates the loading layout, sets the hint text to 14, and adds the view at a fixed 152
         * × 69 dp, converted to pixels. Outside-touch cancelling is turned off, so only the back
         * key or code can close the dialog.
         */
        public SendLoadingDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View toastRoot = inflater.inflate(R.layout.ya_send_loading_dialog,
                    null);
            TextView sendLoadingHint = (TextView) toastRoot.findViewById(R.id.send_loading_dialog_text);
            TextViewTools.setTextViewSizeByComplexUnitPx(mContext, sendLoadingHint, 14f);
            SendLoadingDialog dialog = new SendLoadingDialog(mContext, R.style.Dialog);
            dialog.addContentView(toastRoot, new ViewGroup.LayoutParams(DensityUtil.dip2px(mContext, 152), DensityUtil.dip2px(mContext, 69)));
            dialog.setCanceledOnTouchOutside(false);
            return dialog;

        }
    }
}
