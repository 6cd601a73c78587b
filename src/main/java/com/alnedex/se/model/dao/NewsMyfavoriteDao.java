/*
 * Keeps favorited news items as FlowNewsinfo rows in the "flow.db" store, through one lazily
 * created instance that all callers share. The bulk delete methods run inside a transaction that
 * the finally block ends, while inserts save item by item, stamping each with the current time and
 * skipping items whose save throws. Lookups build where clauses from strings, with isHas escaping
 * quotes itself and findByCondition passing the caller's text through as given.
 */
package com.alnedex.se.model.dao;

import android.content.Context;

import com.alnedex.se.database.FlyshareDb;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.LogTools;

import java.util.List;

public class NewsMyfavoriteDao {

	/** 我的收藏表 */
	private static NewsMyfavoriteDao mNewsMyfavoriteDao = null;

	private FlyshareDb flyshareDb;

	private NewsMyfavoriteDao(Context context) {
		flyshareDb = FlyshareDb.create(context, "flow.db",
				false, 2, null);
	}

	/**
	 * Synchronized so that two first calls at once still create one instance; the context passed
	 * on later calls is ignored.
	 */
	public synchronized static NewsMyfavoriteDao getInstance(Context context) {
		if (mNewsMyfavoriteDao == null) {
			mNewsMyfavoriteDao = new NewsMyfavoriteDao(context);
		}
		return mNewsMyfavoriteDao;
	}

	/**
	 * 清空 NewsMyfavorite 数据库
	 * 
	 * @return
	 */
	public boolean delAllNewsMyfavorite() {
		flyshareDb.beginTransaction();
		try {
			flyshareDb
					.deleteByWhere(FlowNewsinfo.class, null);
			// Reached only if the delete returns normally, so a throw leaves the transaction
			// unmarked before endTransaction runs.
			flyshareDb.setTransactionSuccessful();
		} catch (Exception e) {
			// The finally block still ends the transaction before false is returned.
			return false;
		} finally {
			flyshareDb.endTransaction();
		}
		return true;
	}

	/**
	 *  插入多条 收藏数据
	 * @param newsinfos
	 * @return
	 */
	public boolean insertNewsMyfavorite(
			List<FlowNewsinfo> newsinfos) {
		if (newsinfos != null) {
			for (FlowNewsinfo newsMyfavorite : newsinfos) {
				try {
					// Each item gets its own time at the moment of its save, so items in one list
					// can differ by a few milliseconds.
					newsMyfavorite.setCollectTime(System.currentTimeMillis());
					flyshareDb.save(newsMyfavorite);
				} catch (Exception e) {
					LogTools.showLogB("重复插入数据库:" + e);
					// No transaction wraps this loop; a failed save is logged and the loop moves
					// on.
					continue;
				}
			}
		}
		// True even when the list is null or every save threw.
		return true;
	}

	/**
	 *  是否已经收藏
	 * @param newsId
	 * @return
	 */
	public boolean isHas(String newsId) {
		// 单引号转义，避免拼接到 where 语句中出错
		List<FlowNewsinfo> list = flyshareDb
				.findAllByWhere(
						FlowNewsinfo.class,
						"newsId='"
								+ String.valueOf(newsId).replace("'", "''") + "'");
		LogTools.showLog("lhc", newsId + "查询收藏list：" + list);
		// Any match counts, including duplicates; a null newsId is searched as the text "null",
		// and a quote in "a'b" is sent as 'a''b'.
		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 *  取得记录
	 * @param strWhere
	 * @param orderBy
	 * @return
	 */
	public List<FlowNewsinfo> findByCondition(
	        String strWhere, String orderBy ){
		// strWhere and orderBy go to the query unchanged, so callers must quote and escape values
		// themselves.
		return flyshareDb.findAllByWhere(FlowNewsinfo.class , strWhere, orderBy);
	}
	
	/**
	 *  删除记录
	 * @param obj
	 */
	public  void deleteByCondition( List<FlowNewsinfo> obj ){
		flyshareDb.beginTransaction();
		try {
			// A null list or a throwing delete lands in the empty catch, so the transaction ends
			// without the success mark.
			for( FlowNewsinfo obj2 : obj ){
				flyshareDb.deleteById( FlowNewsinfo.class , obj2.getId() );
			}
			flyshareDb.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			flyshareDb.endTransaction();
		}
	}
	
}
