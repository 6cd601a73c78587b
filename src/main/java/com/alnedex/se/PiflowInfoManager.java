package com.alnedex.se;

import android.app.Activity;
import android.content.Context;

import com.alnedex.se.biz.AccountBiz;
import com.alnedex.se.biz.CollectionBiz;
import com.alnedex.se.biz.CommentBiz;
import com.alnedex.se.biz.ConfigBiz;
import com.alnedex.se.biz.FavBiz;
import com.alnedex.se.biz.FlowNewsBiz;
import com.alnedex.se.biz.InfoOperateBiz;
import com.alnedex.se.biz.PushBiz;
import com.alnedex.se.biz.UpdataBiz;
import com.alnedex.se.biz.UserFeedbackBiz;
import com.alnedex.se.biz.VersionBiz;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.model.DetailDuration;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsDetail;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.model.Interest;
import com.alnedex.se.model.InterestByGender;
import com.alnedex.se.model.PushInfo;
import com.alnedex.se.model.VersionData;
import com.alnedex.se.model.account.CollectionSaveInfo;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.model.account.DeleteInfo;
import com.alnedex.se.model.account.User;
import com.alnedex.se.model.up.FunctionData;
import com.alnedex.se.model.up.InOutPiflowScreenData;
import com.alnedex.se.model.up.ReturnComment;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 新闻通用库对外接口
 * 
 * 
 */
public class PiflowInfoManager {
	private Context mContext;

	private FlowNewsBiz newsBiz;

	private ConfigBiz configBiz;

	private UpdataBiz updataBiz;

	private FavBiz favBiz;

	private CollectionBiz collectionBiz;

	private VersionBiz versionBiz;

	private AccountBiz accountBiz;

	private InfoOperateBiz operateBiz;

	private CommentBiz commentBiz;

	private PushBiz pushBiz;

	private UserFeedbackBiz userFeedbackBiz;

	/**
	 * 构造方法
	 *
	 * @param context
	 */
	public PiflowInfoManager(Context context) {
		this.mContext = context;
		this.newsBiz = FlowNewsBiz.newInstance(context);
		this.configBiz = ConfigBiz.newInstance(context);
		this.updataBiz = UpdataBiz.newInstance(context);
		this.favBiz = FavBiz.newInstance(context);
		this.collectionBiz = CollectionBiz.newInstance();
		// CollectionBiz gets no context, and receives configBiz here instead, before any lifecycle
		// call reaches it.
		this.collectionBiz.setConfigBiz(this.configBiz);
		this.versionBiz = VersionBiz.newInstance(context);
		this.accountBiz = AccountBiz.newInstance(mContext);
		this.operateBiz = InfoOperateBiz.newInstance(context);
		this.commentBiz = CommentBiz.newInstance(context);
		this.pushBiz = PushBiz.newInstance(context);
		this.userFeedbackBiz = UserFeedbackBiz.newInstance(context);

	}

	/**
	 * 刷新新闻流
	 *
	 * @param callback
	 *            回调
	 * @param num
	 *            当次截取新闻条数
	 * @param plan
	 *            新闻流刷新策略
	 */
	@Deprecated
	public void getFlows(DownloadCallback<FlowNews> callback, int num, int plan) {
		// Accepts 1 to 30 inclusive; 0 or 31 throws before any request is made, despite the
		// message mentioning only "too large".
		if (num < 1 || num > 30) {
			throw new RuntimeException("num is too large!only between 1 to 30");
		}
		// Seconds since the epoch, and only logged; the clickFunction and updateFlowRead
		// timestamps are in milliseconds.
		long currentTime = System.currentTimeMillis() / 1000;
		LogTools.showLog("getflows", "request time:" + currentTime);
		this.newsBiz.getNews(callback, num, plan, false);
	}

	/**
	 * 刷新新闻流
	 *
	 * @param callback
	 *            回调
	 * @param num
	 *            当次截取新闻条数
	 * @param plan
	 *            新闻流刷新策略
	 * @param lon
	 *            经度
	 * @param lat
	 *            维度
	 * @param province
	 *            省份
	 * @param street
	 *            街道
	 * 
	 */
	public void getFlows(DownloadCallback<FlowNews> callback, int num,
			int plan, String lon, String lat, String province, String street) {
		// Same 1 to 30 bound as the other getFlows overloads and getFlowsJson.
		if (num < 1 || num > 30) {
			throw new RuntimeException("num is too large!only between 1 to 30");
		}
		this.newsBiz.getNews(callback, num, plan, false, lon, lat, province,
				street);
	}

	/**
	 * 获取缓存列表
	 * 
	 * @param callback
	 * @param num
	 * @param plan
	 * @param id
	 */
	public void getFlows(DownloadCallback<FlowNews> callback, int num,
			int plan, String id) {
		if (num < 1 || num > 30) {
			throw new RuntimeException("num is too large!only between 1 to 30");
		}
		this.newsBiz.getNews(callback, num, plan, false, id);
	}

	/**
	 * 获取新新闻json
	 * 
	 * @param callback
	 * @param num
	 * @param plan
	 */
	public void getFlowsJson(DownloadCallback<JSONObject> callback, int num,
			int plan) {
		if (num < 1 || num > 30) {
			throw new RuntimeException("num is too large!only between 1 to 30");
		}
		this.newsBiz.getNewsJson(callback, num, plan);
	}

	/**
	 * 获取详情页连接
	 * 
	 * @param callback
	 *            回调
	 * @param id
	 *            新闻id
	 * @param plan
	 *            刷新策略
	 * @param from
	 *            来源
	 */
	public void getFlowinfoDetail(DownloadCallback<FlowNewsDetail> callback,
			String id, int plan, String from) {
		// StringTools.isEmpty rejects both null and "", so no detail request goes out without an
		// id.
		if (StringTools.isEmpty(id)) {
			throw new RuntimeException("id can't be null or ''");
		}
		this.newsBiz.getNewsDetail(callback, id, plan, from);
	}

	/**
	 * 获取所有可选标签
	 * 
	 * @param callback
	 */
	@Deprecated
	public void getAllInterest(DownloadCallback<List<Interest>> callback) {
		// getAllInterest and getConfig both call getInterests, so they return the same data.
		this.configBiz.getInterests(callback);
	}

	/**
	 * 获取所有可配置项配置
	 * 
	 * @param callback
	 */
	public void getConfig(DownloadCallback<List<Interest>> callback) {
		this.configBiz.getInterests(callback);
	}

	/**
	 * 获取是否有新版本
	 * 
	 * @param callback
	 *            回调
	 */
	public void hasNewVersion(DownloadCallback<Boolean> callback) {
		this.configBiz.hasNewVersion(callback);
	}

	/**
	 * 获取推送标签
	 * 
	 * @param callback
	 */
	public void getSprcailInterest(DownloadCallback<List<String>> callback) {
		this.configBiz.getSprcailInterest(callback);
	}

	/**
	 * 更新新闻喜好
	 * 
	 * @param catalogId
	 * @param callback
	 */
	public void updateInterest(Set<String> catalogId,
			DownloadCallback<Result> callback) {
		this.configBiz.updateInterest(catalogId, callback);
	}

	/**
	 * 添加点击操作统计,用于功能点击操作
	 * 
	 * @param page
	 *            页面
	 * @param item
	 *            按到组件
	 */
	public void clickFunction(PAGE page, String item) {
		// When function stats are off, the call returns at once and bad input is ignored rather
		// than thrown.
		if (this.configBiz.isOnFunData()) {
			if (StringTools.isEmpty(item) || page == null) {
				throw new RuntimeException("your click data has errors");
			}
			FunctionData data = new FunctionData();
			data.setItem(item);
			data.setPage(page);
			// Stamped with the current time in milliseconds at the moment of the click.
			data.setTm(System.currentTimeMillis());
			this.updataBiz.clickFun(data);
		}
	}

	/**
	 * 添加点击操作统计
	 * 
	 * @param id
	 *            新闻id
	 * @param page
	 *            页面
	 * @param action
	 *            点击动作
	 * 
	 */
	public void clickAd(String id, PAGE page, ACTION action) {
		// Same as the four-argument form with adid set to null.
		this.updataBiz.clickAd(id, null, page, action);
	}

	public void clickAd(String id, String adid, PAGE page, ACTION action) {
		this.updataBiz.clickAd(id, adid, page, action);
	}

	/**
	 * 添加点击操作统计
	 * 
	 * @param id
	 *            新闻id
	 * @param adid
	 *            广告id
	 * @param page
	 *            页面
	 * @param action
	 *            点击动作
	 * @param process
	 *            下载，安装进度
	 * @param pos
	 *            位置
	 * @param adtype
	 *            广告位类型
	 */
	public void clickAd(String id, String adid, PAGE page, ACTION action,
			int process, long tm, int type, int pos, ADTYPE adtype) {
		this.updataBiz.clickAd(id, adid, page, action, process, tm,
				type, pos, adtype);
	}

	/**
	 * 收藏新闻
	 * 
	 * @param newsinfos
	 *            待收藏的新闻列表
	 */
	@Deprecated
	public boolean saveFav(List<FlowNewsinfo> newsinfos) {
		return this.favBiz.save(newsinfos, mContext);
	}

	/**
	 * 新闻收藏
	 * 
	 * @param collectionSaveInfos
	 *            待收藏的新闻
	 * @param callback
	 *            回调
	 */
	public void saveFav(List<CollectionSaveInfo> collectionSaveInfos,
			DownloadCallback<Result> callback) {
		this.favBiz.save(collectionSaveInfos, callback);
	}

	/**
	 * 获得全部收藏
	 */
	@Deprecated
	public List<FlowNewsinfo> getAllFav() {
		return this.favBiz.getAllFav(mContext);
	}

	/**
	 * 获取全部收藏新闻
	 * 
	 * @param num
	 *            截取新闻流的新闻数量
	 * @param pgn
	 *            刷新策略
	 * @param callback
	 *            回调
	 */
	public void getAllFav(int num, int pgn, DownloadCallback<FlowNews> callback) {
		this.favBiz.getAllFav(num, pgn, callback);
	}

	/**
	 * 取消收藏
	 * 
	 * @param newsinfos
	 *            新闻取消收藏的列表
	 */
	@Deprecated
	public void deleteFav(List<FlowNewsinfo> newsinfos) {
		this.favBiz.delete(newsinfos, mContext);
	}

	/**
	 * 取消全部收藏
	 */
	@Deprecated
	public void deleteAllFav() {
		this.favBiz.deleteAll(mContext);
	}

	/**
	 * 群删
	 * 
	 * @param deleteInfos
	 * @param callback
	 */
	public void deleteFav(List<DeleteInfo> deleteInfos,
			DownloadCallback<Result> callback) {
		// Throws for an empty list as well as for null, although the message mentions only null.
		if (deleteInfos == null || deleteInfos.size() <= 0) {
			throw new RuntimeException("deleteInfos can not be null");
		}
		this.favBiz.deleteFav(deleteInfos, callback);
	}

	/**
	 * 上传崩溃日志
	 * 
	 * @param crash
	 *            崩溃的堆栈信息及大小
	 */
	public void updateCrash(String crash) {
		// When crash reporting is off, the crash text is dropped without notice.
		if (this.configBiz.isOnCrash()) {
			this.updataBiz.upCrash(crash);
		}
	}

	/**
	 * 用户账户信息更新
	 * 
	 * @param callback
	 *            回调
	 */
	public void updateAccountMsg(String openId, String tokens, int logsrc,
			User user, DownloadCallback<JSONObject> callback) {
		// Both openId and tokens must be non-empty before the account update is sent.
		if (StringTools.isEmpty(openId)) {
			throw new RuntimeException("openId can not be null");
		}
		if (StringTools.isEmpty(tokens)) {
			throw new RuntimeException("tokens can not be null");
		}
		this.accountBiz.updateAccount(openId, tokens, logsrc, user, callback);
	}

	/**
	 * 更新用户已读新闻
	 * 
	 * @param newsid
	 *            新闻的id
	 */
	public void updateFlowRead(String newsid, int catalog, int source) {
		// The read time is taken here, in milliseconds, not supplied by the caller.
		this.updataBiz.updateClickFlow(newsid, catalog, source,
				System.currentTimeMillis());
	}

	/**
	 * 获取某个分类的可订阅目录的hashcode
	 *
	 * @return 固定返回0
	 */
	public int getInterestCatalogHashCode() {
		// Always 0, whatever the catalog.
		return 0;
	}

	/**
	 * 上传听闻用户上传评论
	 * 
	 * @param newsid
	 * @param type
	 * @param content
	 * @param callback
	 */
	public void updateComment(String newsid, int type, String content,
			DownloadCallback<ReturnComment> callback) {
		if (StringTools.isEmpty(newsid)) {
			throw new RuntimeException("id can not be null");
		}
		this.commentBiz.updateComment(newsid, type, content, callback);
	}

	/**
	 * 上传听闻用户评论点赞
	 * 
	 * @param newsid
	 * @param srcType
	 * @param id
	 * @param callback
	 */
	public void updatePraise(String newsid, int srcType, String id,
			DownloadCallback<Result> callback) {
		// Both the news id and the comment id must be non-empty, or this throws.
		if (StringTools.isEmpty(newsid)) {
			throw new RuntimeException("id can not be null");
		}
		if (StringTools.isEmpty(id)) {
			throw new RuntimeException("commId can not be null");
		}
		this.commentBiz.updatePraise(newsid, srcType, id, callback);
	}

	/**
	 * 上传用户评论举报
	 * 
	 * @param newsid
	 * @param srcType
	 * @param id
	 * @param type
	 */
	public void updateReport(String newsid, int srcType, String id, int type,
			DownloadCallback<Result> callback) {
		if (StringTools.isEmpty(newsid)) {
			throw new RuntimeException("id can not be null");
		}
		if (StringTools.isEmpty(id)) {
			throw new RuntimeException("commId can not be null");
		}
		this.commentBiz.updateReport(newsid, srcType, id, type, callback);
	}

	/**
	 * 上传听闻用户信息举报
	 * 
	 * @param newsid
	 * @param srcType
	 * @param type
	 * @param callback
	 */
	public void updateInfoReport(String newsid, int srcType, int type,
			DownloadCallback<Result> callback) {
		if (StringTools.isEmpty(newsid)) {
			throw new RuntimeException("id can not be null");
		}
		this.operateBiz.updateInfoReport(newsid, srcType, type, callback);
	}

	/**
	 * 上传听闻用户信息点赞
	 * 
	 * @param newsid
	 * @param srcType
	 * @param type
	 * @param callback
	 */
	public void updateLike(String newsid, int srcType, int type,
			DownloadCallback<Result> callback) {
		// Unlike updateInfoReport, newsid is not checked here.
		this.operateBiz.updateInfoLike(newsid, srcType, type, callback);
	}

	/**
	 * 获取用户指定新闻信息热门评论
	 * 
	 * @param id
	 * @param srcType
	 * @param callback
	 */
	public void getHotComments(String id, int srcType,
			DownloadCallback<List<Comment>> callback) {
		// Hot comments always request page 1; the last argument, true, is what separates them from
		// getComments.
		this.commentBiz.getComment(id, 1, srcType, callback, true);
	}

	/**
	 * 
	 * 获取用户指定新闻信息最近评论
	 * 
	 * @param id
	 * @param page
	 * @param srcType
	 * @param callback
	 */
	public void getComments(String id, int page, int srcType,
			DownloadCallback<List<Comment>> callback) {
		this.commentBiz.getComment(id, page, srcType, callback, false);
	}

	/**
	 * 从新闻服务端获取推送信息
	 * 
	 * @param callback
	 */
	public void getPushInfo(DownloadCallback<PushInfo> callback) {
		this.pushBiz.getPushInfo(callback);
	}

	/**
	 * Activity的onCreate调用
	 * 
	 * @param act
	 */
	public void onCreate(Activity act) {
		this.collectionBiz.activityOnstart(act);
	}

	/**
	 * Activity的onWindowFocusChanged调用
	 * 
	 * @param act
	 * @param hasFocus
	 */
	public void onWindowFocusChanged(Activity act, boolean hasFocus) {
		// hasFocus is not passed on, so collectionBiz is called on every focus change, whether
		// focus is gained or lost.
		this.collectionBiz.activityOnFocusChanged(act);
	}

	/**
	 * Activity的onDestroy调用
	 * 
	 */
	public void onDestroy() {
		// The open-time upload runs before release(), which releases updataBiz.
		this.updataBiz.upActOpenTime();
		this.release();
	}

	/**
	 * 检查有无更新版本
	 * 
	 * @param callback
	 */
	public void checkNewVersionData(DownloadCallback<VersionData> callback) {
		this.versionBiz.checkVersion(callback);
	}

	/**
	 * 用户反馈询问
	 * 
	 * @param problem
	 *            问题
	 * @param contact
	 *            联系方式
	 * @param callback
	 */
	public void updateUserFeedback(String problem, String contact,
			DownloadCallback<String> callback) {
		this.userFeedbackBiz.userFeedback(problem, contact, callback);
	}

	/**
	 * 用户新闻详情关闭统计
	 * 
	 * @param detailDurations
	 *            新闻详情列表
	 */
	public void updateDetailDuration(List<DetailDuration> detailDurations) {
		// Throws for an empty list as well as for null.
		if (detailDurations == null || detailDurations.size() <= 0) {
			throw new RuntimeException("detailDurations can not be null");
		}
		this.updataBiz.updateDetailDuration(detailDurations);
	}

	/**
	 * 资源释放
	 */
	public void release() {
		// Only these five biz objects are released here.
		this.newsBiz.release();
		this.configBiz.release();
		this.updataBiz.release();
		this.favBiz.release();
		this.collectionBiz.release();
	}

	/**
	 * Unlike the other stat methods, the timestamp comes from the caller.
	 */
	public void updateIntoPiflowScreenFun(int type, long tm) {
		InOutPiflowScreenData inOutData = new InOutPiflowScreenData();
		inOutData.setType(type);
		inOutData.setTm(tm);
		this.updataBiz.inOutPiflowScreenFun(inOutData);
	}

	/**
	 * 点击动作
	 *
	 */
	public enum ACTION {
		ACTION_DOWNLOAD_APP, ACTION_INSTALL_APP, ACTION_OPEN_APP, ACTION_CALL, ACTION_LINK, ACTION_DOWNLOAD_APP_COMPLETE, ACTION_INSTALL_APP_COMPLETE
	}

	/**
	 * 广告位类型
	 * 
	 */
	public enum ADTYPE {
		ADTYPE_TOP_BANNER, ADTYPE_BOTTOM_BANNER, ADTYPE_RECOMMEND, ADTYPE_BOTTOM_SCROLL_AD, ADTYPE_BOTTOM_ADS, ADTYPE_COMMENT_BANNER, ADTYPE_DEFAULT
	}

	/**
	 * 页面分类
	 *
	 */
	public enum PAGE {
		PAGE_A, PAGE_B
	}
}
