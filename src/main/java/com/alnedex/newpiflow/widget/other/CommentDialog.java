/*
 * A comment-writing dialog built by Builder.create. Its send button posts the trimmed text through
 * the info manager and, on success, broadcasts the new comment and closes the dialog. The Builder
 * keeps the dialog, text box and button it made, so create must run before send, showKeyBoard or
 * hideBoard.
 */
package com.alnedex.newpiflow.widget.other;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.se.NContext;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.model.up.ReturnComment;
import com.alnedex.se.tools.NetWorkUtil;

/**
 * 写评论的对话框。发送成功后以CHANGE_UI_AGTER_COMM通知评论页（Bundle: commid, content, name, headurl）。
 */
public class CommentDialog extends Dialog {

	public CommentDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Holds what one comment needs: the target id, a type value passed unchanged to updateComment,
	 * and the manager that sends it.
	 */
	public static class Builder {
		private Context context;
		private String id;
		private int type;
		private PiflowInfoManager infoManager;
		private CommentDialog dialog;
		private EditText et;
		private Button sendBtn;

		public Builder(Context context, String id, PiflowInfoManager infoManager, int type) {
			this.context = context;
			this.id = id;
			this.infoManager = infoManager;
			this.type = type;
		}

		public CommentDialog create() {
			// The dialog closes on a touch outside it, and its content fills the width and wraps
			// its height.
			dialog = new CommentDialog(context, R.style.detail_more_setting_dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.ya_comment_dialog_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setCanceledOnTouchOutside(true);
			et = (EditText) layout.findViewById(R.id.comment_dialog_et);
			sendBtn = (Button) layout.findViewById(R.id.comment_dialog_send_btn);
			sendBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					send();
				}
			});
			return dialog;
		}

		private void send() {
			// Because of the trim, text made only of spaces counts as empty and is dropped with no
			// toast.
			final String content = et.getText().toString().trim();
			// 空评论不发送
			if (content.length() == 0) {
				return;
			}
			// With no network a toast is shown and the button stays enabled, so the user can try
			// again.
			if (!NetWorkUtil.isNetworkAvailable(context)) {
				ToastTools.showToast(context, R.string.no_network);
				return;
			}
			// 等服务器回复前不能重复发送
			sendBtn.setEnabled(false);
			// Both outcomes re-enable the button; on failure the typed text is kept so it can be
			// resent.
			infoManager.updateComment(id, type, content, new DownloadCallback<ReturnComment>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(String speed, long download, int progress) {
				}

				@Override
				public void onSuccess(ReturnComment t) {
					sendBtn.setEnabled(true);
					et.setText("");
					// The server's comment id, nick name and avatar URL are paired with the
					// locally trimmed text, so listeners can show the comment without reloading.
					Bundle b = new Bundle();
					b.putString("commid", t.getCommId());
					b.putString("content", content);
					b.putString("name", t.getNickName());
					b.putString("headurl", t.getHeadurl());
					NContext.getInstance().getNotificationCenter().postNotification("CHANGE_UI_AGTER_COMM", b);
					hideBoard();
					dialog.dismiss();
				}

				@Override
				public void onFailure(String strMsg) {
					sendBtn.setEnabled(true);
					ToastTools.showToast(context, R.string.comm_send_fail);
				}
			});
		}

		/**
		 * 对话框显示时弹出软键盘
		 */
		public void showKeyBoard() {
			et.requestFocus();
			// Focus goes to the text box first, then the window's input mode asks for the soft
			// keyboard.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

		public void hideBoard() {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}
}
