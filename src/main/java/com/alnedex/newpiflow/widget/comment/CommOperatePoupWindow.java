/*
 * Shows a small popup with three actions for one comment in a list: like, copy and report. The
 * caller sets the comment list, the list view, the tapped row view and the comment's index before
 * showing the popup. Every action reads that index, and liking also reads the two views. Liking
 * hands off to the list's MoreCommentAdapter, copying writes the text to the clipboard, and
 * reporting opens a bottom dialog of reasons whose choice is sent through PiflowInfoManager. A
 * click time shared by the actions keeps the report dialog from opening within one second of the
 * last like, copy or report tap.
 */
package com.alnedex.newpiflow.widget.comment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.widget.adapter.MoreCommentAdapter;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;

import java.util.List;

public class CommOperatePoupWindow extends PopupWindow {
	/**
	 * Held by reference; position indexes into it, and every action checks that index against the
	 * list's current size before reading a comment.
	 */
	private List<Comment> comments;
	private int position;
	private TextView tvDig;
	private TextView tvCopy;
	private TextView tvReport;
	private Context context;
	/**
	 * Time of the last like, copy or accepted report tap, in milliseconds. The report dialog opens
	 * only when more than 1000 ms have passed since then; e.g. a copy at t followed by a report at
	 * t+400 opens no dialog.
	 */
	private long clickTime;
	private ListView currentClickView;
	private View currentClickItemView;
	private PiflowInfoManager piflowInfoManager;
	/**
	 * News item id and type, passed with every report alongside the comment id and the reason.
	 */
	private String id;
	private int flowNewinfoType;

	/**
	 * Popwindow三个对评论的三个操作
	 */
	@SuppressWarnings("deprecation")
	public CommOperatePoupWindow(final Context context, final PiflowInfoManager piflowInfoManager, View contentView, final ClipboardManager cmb, List<Comment> comments, final String id, int flowNewinfoType) {
		this.comments = comments;
		this.context = context;
		this.piflowInfoManager = piflowInfoManager;
		this.id = id;
		this.flowNewinfoType = flowNewinfoType;
		// Fixed at 250 by 55 dp, converted to pixels for the current screen.
		setWidth(DensityUtil.dip2px(context, 250));
		setHeight(DensityUtil.dip2px(context, 55));
		setContentView(contentView);
		// Focusable and outside-touchable, together with the background drawable set below, so a
		// touch outside the popup dismisses it.
		setFocusable(true);
		setOutsideTouchable(true);
		update();

		// A fully transparent background, so only the inflated content view is seen.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.PopupAnimation);
		initViews(contentView, cmb);
	}

	private void initViews(View contentView, final ClipboardManager cmb) {
		tvDig = (TextView) contentView.findViewById(R.id.comment_dig_tv);
		tvCopy = (TextView) contentView.findViewById(R.id.comment_copy_tv);
		tvReport = (TextView) contentView.findViewById(R.id.comment_report_tv);

		TextViewTools.setTextViewSizeByComplexUnitPx(context, tvDig, 15);
		TextViewTools.setTextViewSizeByComplexUnitPx(context, tvCopy, 15);
		TextViewTools.setTextViewSizeByComplexUnitPx(context, tvReport, 15);

		tvDig.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// 判断网络：
				int netWorkType = NetWorkUtil.getNetWorkType(context);

				// Stamped before the network check, so even a like tap made without a network
				// holds off the report dialog for one second.
				clickTime = System.currentTimeMillis();
				// With no network the toast shows and the popup stays open; it is dismissed only
				// in the other branch.
				if (netWorkType == NetWorkUtil.NETWORK_NONE) {
					ToastTools.showToast(v.getContext(), R.string.dig_net_error);
				} else {
					MoreCommentAdapter adapter = null;
					if (currentClickView != null && currentClickItemView != null) {
						// A ListView with header or footer views wraps its adapter in
						// HeaderViewListAdapter, so the inner adapter is unwrapped. Either way,
						// the adapter is assumed to be a MoreCommentAdapter.
						if (currentClickView.getAdapter() instanceof HeaderViewListAdapter) {
							HeaderViewListAdapter ha = (HeaderViewListAdapter) currentClickView.getAdapter();
							adapter = (MoreCommentAdapter) ha.getWrappedAdapter();
						} else {
							adapter = (MoreCommentAdapter) currentClickView.getAdapter();
						}

						if (comments != null && position >= 0 && position < comments.size()) {
							// Passes the comment id, the tapped row view and the index to the
							// adapter's clickDig. If either view was never set, nothing is liked,
							// but the popup still closes.
							adapter.clickDig(comments.get(position).getId(), currentClickItemView, position);
						}
					}
					dismiss();
				}
			}
		});

		tvCopy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickTime = System.currentTimeMillis();
				if (comments != null && position >= 0 && position < comments.size()) {
					// Copies the comment's content as plain text with a null label.
					cmb.setPrimaryClip(ClipData.newPlainText(null, comments.get(position).getContent()));
				}
				ToastTools.showToast(v.getContext(), R.string.comm_copy_success);
				if(CommOperatePoupWindow.this != null){
					CommOperatePoupWindow.this.dismiss();
				}
			}
		});

		tvReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int netWorkType = NetWorkUtil.getNetWorkType(context);
				if (netWorkType == NetWorkUtil.NETWORK_NONE) {
					ToastTools.showToast(v.getContext(), R.string.dig_net_error);
				} else {
					// The popup is closed before the debounce check, so a quick second report tap
					// closes it without opening a dialog.
					if(CommOperatePoupWindow.this != null){
						CommOperatePoupWindow.this.dismiss();
					}
					
					// Only a tap more than 1000 ms after the last like, copy or accepted report
					// tap builds and shows the reason dialog.
					if (Math.abs(System.currentTimeMillis() - clickTime) > 1000) {
						clickTime = System.currentTimeMillis();
						final Dialog dialog = new Dialog(context, R.style.detail_more_setting_dialog);
						LayoutInflater inflater = LayoutInflater.from(context);
						View informOptionView = inflater.inflate(R.layout.ya_comm_msetting_inform_option_dialog, null);

						View.OnClickListener clickListener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Maps the tapped option to a report reason: ad 1, indecent 2,
								// content error 3, pseudoscience 4. Cancel closes the dialog
								// without sending anything.
								int type = 0;
								switch (v.getId()) {
								case R.id.inform_type_ad:
									type = 1;
									break;
								case R.id.inform_type_indecent:
									type = 2;
									break;
								case R.id.inform_type_content_error:
									type = 3;
									break;
								case R.id.inform_type_pseudoscience:
									type = 4;
									break;
								case R.id.inform_type_cancel:
									dialog.dismiss();
									return;
								default:
									break;
								}

								// The success toast shows before the request is sent and does not
								// wait for its outcome.
								ToastTools.showToast(v.getContext(), R.string.comm_inform_success);
								if (comments != null && position >= 0 && position < comments.size()) {
									informFavoriteType(comments.get(position).getId(), type, CommOperatePoupWindow.this.id, CommOperatePoupWindow.this.flowNewinfoType);
								}
								dialog.dismiss();
							}
						};

						View adView = informOptionView.findViewById(R.id.inform_type_ad);
						View indecentView = informOptionView.findViewById(R.id.inform_type_indecent);
						View contentErrorView = informOptionView.findViewById(R.id.inform_type_content_error);
						View pseudoscienceView = informOptionView.findViewById(R.id.inform_type_pseudoscience);
						View cancelView = informOptionView.findViewById(R.id.inform_type_cancel);

						adView.setOnClickListener(clickListener);
						indecentView.setOnClickListener(clickListener);
						contentErrorView.setOnClickListener(clickListener);
						pseudoscienceView.setOnClickListener(clickListener);
						cancelView.setOnClickListener(clickListener);

						dialog.setContentView(informOptionView);
						Window dialogWindow = dialog.getWindow();
						// Anchors the dialog to the bottom of the screen and sets its width to the
						// device width.
						dialogWindow.setGravity(Gravity.BOTTOM);
						WindowManager.LayoutParams lp = dialogWindow.getAttributes();
						lp.x = 0;
						lp.width = DeviceConfig.getDeviceWidth();
						dialog.show();
					}
				}
			}
		});

	}

	/**
	 * These three setters must be called before the popup is shown, because the action listeners
	 * read the fields when tapped.
	 */
	public void setCurrentClickView(ListView currentClickView) {
		this.currentClickView = currentClickView;
	}

	public void setCurrentClickItemView(View currentClickItemView) {
		this.currentClickItemView = currentClickItemView;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Sends one report through PiflowInfoManager.updateReport with the news id and type, the
	 * comment id and the reason. Every callback only logs, so nothing on screen reflects the
	 * result.
	 */
	@SuppressWarnings("unchecked")
	public void informFavoriteType(String reportId, int reportType, String flowNewsinfoId, int flowNewsinfotype) {
		LogTools.showLog("dev.one", "提交举报");
		piflowInfoManager.updateReport(flowNewsinfoId, flowNewsinfotype, reportId, reportType, new DownloadCallback<Result>() {

			@Override
			public void onStart() {
				LogTools.showLog("dev.one", "正在提交举报....");
			}

			@Override
			public void onLoading(String speed, long file_size, int process) {

			}

			@Override
			public void onSuccess(Result t) {
				LogTools.showLog("dev.one", "举报成功！");
			}

			@Override
			public void onFailure(String strMsg) {
				LogTools.showLog("dev.one", "举报失败！");
			}
		});
	}

}
