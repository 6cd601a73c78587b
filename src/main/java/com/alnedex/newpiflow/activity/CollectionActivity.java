/*
 * Shows the user's collected news, loaded page by page through the shared CollectionDataPool
 * singleton, which holds the items, the selection and the edit flag. onCreate runs init, which
 * fills members, then views, then data, so the adapter exists before the list binds it. A tap
 * toggles selection in edit mode and opens NewsDetailActivity otherwise. The edit bar's icons and
 * count are redrawn after every selection change. The static apperIds string is a list of hidden
 * news ids shared with the detail page. The pool is released both on entry and on destroy.
 */
package com.alnedex.newpiflow.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.newpiflow.NewsDetailActivity;
import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.biz.SkinBiz;
import com.alnedex.newpiflow.controller.CollectionDataPool;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.widget.adapter.MyCollectionAdapter;
import com.alnedex.newpiflow.widget.newsdetail.CollectIconGroup;
import com.alnedex.se.model.FlowNewsinfo;

import java.util.regex.Pattern;

/**
 * 我的收藏：分页显示服务器上的收藏，编辑模式下可多选、全选和删除，点击打开详情页。
 * 主题来自intent的"theme"（0白天 1夜间），详情页换肤时通过CollectionDataPool回调。
 */
public class CollectionActivity extends BaseActivity implements
		CollectionDataPool.ChangeModeCallBack, AbsListView.OnScrollListener {
	/** 不感兴趣(隐没)的新闻id，格式 ",id1,id2"，详情页打开时设置 */
	public static String apperIds = "";

	/**
	 * 1 is night; 0 and any other value are drawn as day.
	 */
	private int theme;
	private boolean isEdit;
	private CollectionDataPool pool;
	private MyCollectionAdapter adapter;
	private CollectIconGroup iconGroup;
	private View root, titleBar, editBar;
	private ListView listView;
	private TextView titleTv, editTv, emptyTv, selectAllTv, deleteTv;

	public static void addApper(String id) {
		// Appends ",id", so after addApper("7") and addApper("12") the string is ",7,12". A null
		// string restarts from empty, and adding the same id twice stores it twice.
		apperIds = (apperIds == null ? "" : apperIds) + "," + id;
	}

	public static void delApper(String id) {
		if (apperIds != null) {
			// The lookahead only matches a whole id followed by a comma or the end, so removing
			// "1" from ",1,12" leaves ",12" instead of cutting into 12. Pattern.quote makes regex
			// characters in the id literal, and every occurrence is removed.
			apperIds = apperIds.replaceAll("," + Pattern.quote(id) + "(?=,|$)", "");
		}
	}

	public static boolean isApper(String id) {
		// The appended comma gives the last id a trailing comma too, so in ",7,12" the id 12 is
		// found as ",12," while 1 is not.
		return apperIds != null && (apperIds + ",").contains("," + id + ",");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which runs below.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_anim_zoom_in, R.anim.activity_anim_zoom_out);
		setContentView(R.layout.my_collection_layout);
		init();
	}

	@Override
	protected void init() {
		initMembers();
		initViews();
		initData();
	}

	@Override
	protected void initMembers() {
		// An explicit "theme" extra wins; otherwise the current skin model from SkinBiz is used.
		theme = getIntent().getIntExtra("theme", SkinBiz.getInstance(this).getThemeModel());
		// Only a present "apper" extra replaces the static id list; without it the earlier list is
		// kept.
		if (getIntent().hasExtra("apper")) {
			apperIds = getIntent().getStringExtra("apper");
		}
		pool = CollectionDataPool.getInstance(this);
		// 每次进入都从第一页重新加载
		pool.release();
		// Registers for skin changes made in the detail page; onDestroy clears this so the
		// singleton no longer refers to this activity.
		pool.setmChangeModeCallBack(this);
		iconGroup = new CollectIconGroup(this);
		adapter = new MyCollectionAdapter(this, theme);
		// Each checkbox change in the adapter only needs the edit bar redrawn; the news id is not
		// used here.
		adapter.setmSelecterListener(new MyCollectionAdapter.SelecterListener() {
			@Override
			public void onSelect(String newsId) {
				refreshEditBar();
			}
		});
	}

	@Override
	protected void initViews() {
		root = findViewById(R.id.collection_root);
		titleBar = findViewById(R.id.collection_title_bar);
		titleTv = (TextView) findViewById(R.id.collection_title_tv);
		editTv = (TextView) findViewById(R.id.collection_edit_tv);
		emptyTv = (TextView) findViewById(R.id.collection_empty_tv);
		editBar = findViewById(R.id.collection_edit_bar);
		selectAllTv = (TextView) findViewById(R.id.collection_select_all_tv);
		deleteTv = (TextView) findViewById(R.id.collection_delete_tv);
		listView = (ListView) findViewById(R.id.collection_listview);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FlowNewsinfo info = pool.getItem(position);
				// When the pool returns null for the position, the tap is ignored.
				if (info == null) {
					return;
				}
				if (isEdit) {
					// Selection is checked by news id but changed by list position, so positions
					// must stay stable while editing.
					if (pool.isSelect(info.getId())) {
						pool.deSelect(position);
					} else {
						pool.select(position);
					}
					adapter.notifyDataSetChanged();
					refreshEditBar();
				} else {
					openDetail(info);
				}
			}
		});
		editTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEdit(!isEdit);
			}
		});
		selectAllTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pool.isAllSelect()) {
					pool.deSelectAll();
				} else {
					pool.selectAll();
				}
				adapter.notifyDataSetChanged();
				refreshEditBar();
			}
		});
		deleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected the tap does nothing; refreshEditBar also disables the
				// button in that case.
				if (pool.getSelCount() == 0) {
					return;
				}
				pool.delSelect(new CollectionDataPool.DelDataCallBack() {
					@Override
					public void onSuccess() {
						// 删除立即发给服务器，失败时由CollectionDataPool存到本地下次再发
						pool.delOfNet(CollectionActivity.this);
						adapter.notifyDataSetChanged();
						refreshEditBar();
						showEmpty();
					}
				});
			}
		});
		// Runs last so that every view looked up above exists before its colors are set.
		changeTheme();
	}

	@Override
	protected void initData() {
		loadData();
	}

	private void loadData() {
		// Each call asks the pool for another page; the success count is not used, only the list,
		// edit bar and empty hint are refreshed.
		pool.loadData(new CollectionDataPool.LoadDataCallBack() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading() {
			}

			@Override
			public void onSuccess(int successCount) {
				adapter.notifyDataSetChanged();
				refreshEditBar();
				showEmpty();
			}

			@Override
			public void onFailure() {
				// Rows that were already loaded stay; only the empty hint is re-evaluated.
				ToastTools.showToast(CollectionActivity.this, R.string.load_error);
				showEmpty();
			}
		});
	}

	private void showEmpty() {
		// Based on the pool's count, so it reflects deletions as well as loads.
		emptyTv.setVisibility(pool.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	private void openDetail(FlowNewsinfo info) {
		pool.setCurrentInfo(info);
		// 详情页按这个快照翻页
		pool.setDetailCollectionFlowNewsinfos();
		Intent intent = new Intent(this, NewsDetailActivity.class);
		// The detail page receives the item, its source, the theme and the current hidden id list.
		intent.putExtra("currentInfo", info);
		intent.putExtra("from_where", NewsDetailActivity.FROM_COLLECTION);
		intent.putExtra("mode", theme);
		intent.putExtra("apper", apperIds);
		startActivity(intent);
	}

	private void setEdit(boolean edit) {
		isEdit = edit;
		// 编辑时CollectionDataPool不再追加新页，选择的下标才不会变
		pool.setEdit(edit);
		// Entering and leaving edit mode both start with an empty selection.
		pool.deSelectAll();
		adapter.showCheck(edit);
		adapter.notifyDataSetChanged();
		editTv.setText(edit ? R.string.collection_done : R.string.collection_edit);
		editBar.setVisibility(edit ? View.VISIBLE : View.GONE);
		refreshEditBar();
	}

	private void refreshEditBar() {
		// Picks the select-all icon by whether everything is selected and the delete icon by
		// whether anything is, each in a day or night variant; with 3 selected the label reads the
		// delete text followed by "(3)".
		boolean night = theme == 1;
		int selCount = pool.getSelCount();
		Drawable select;
		if (pool.isAllSelect()) {
			select = night ? iconGroup.getSelectOkNight() : iconGroup.getSelectOkDay();
		} else {
			select = night ? iconGroup.getSelectNight() : iconGroup.getSelectDay();
		}
		selectAllTv.setCompoundDrawables(select, null, null, null);
		Drawable delete;
		if (selCount > 0) {
			delete = night ? iconGroup.getDeleteNight() : iconGroup.getDeleteDay();
			deleteTv.setText(getString(R.string.collection_delete) + "(" + selCount + ")");
		} else {
			delete = night ? iconGroup.getDeleteDisNight() : iconGroup.getDeleteDisDay();
			deleteTv.setText(R.string.collection_delete);
		}
		deleteTv.setCompoundDrawables(delete, null, null, null);
		// Disabling at zero matches the guard in the delete listener.
		deleteTv.setEnabled(selCount > 0);
	}

	private void changeTheme() {
		boolean night = theme == 1;
		// Night uses dark backgrounds with white text, day uses light backgrounds with dark text;
		// the adapter gets the same mode so its rows match.
		root.setBackgroundColor(night ? 0xff1f1f1f : 0xfff4f4f4);
		titleBar.setBackgroundColor(night ? 0xff2b2b2b : 0xffffffff);
		editBar.setBackgroundColor(night ? 0xff2b2b2b : 0xffffffff);
		int textColor = night ? 0xffffffff : 0xff383838;
		titleTv.setTextColor(textColor);
		editTv.setTextColor(textColor);
		selectAllTv.setTextColor(textColor);
		deleteTv.setTextColor(textColor);
		emptyTv.setTextColor(night ? 0xff96989c : 0xffa7a7a7);
		adapter.setMode(theme);
		adapter.notifyDataSetChanged();
		// The edit bar icons also depend on the theme, so they are redrawn here.
		refreshEditBar();
	}

	/**
	 * 详情页换肤后回调
	 */
	@Override
	public void changeMode() {
		// Reads the skin model again instead of the intent extra, because the detail page changed
		// it.
		theme = SkinBiz.getInstance(this).getThemeModel();
		changeTheme();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 详情页里取消收藏会改动列表
		if (pool.isChanged()) {
			// The flag is cleared first so the refresh happens once per change.
			pool.setChanged(false);
			adapter.notifyDataSetChanged();
			refreshEditBar();
			showEmpty();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最后一条时加载下一页
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// With 20 rows, the last visible position 19 equals the count minus 1; each later idle
			// stop at the bottom calls loadData again.
			loadData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	protected void onDestroy() {
		// Unregisters before releasing so the pool does not call back into a destroyed activity;
		// release also resets the pool for the next visit.
		pool.setmChangeModeCallBack(null);
		pool.release();
		// Bitmaps held by the adapter are recycled, so no row may be drawn after this.
		adapter.recycleAllBitmap();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the same zoom transition on exit as onCreate does on entry.
		overridePendingTransition(R.anim.activity_anim_zoom_in, R.anim.activity_anim_zoom_out);
	}
}
