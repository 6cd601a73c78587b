package com.alnedex.se;

import com.alnedex.se.biz.ConfigBiz;
import com.alnedex.se.config.Result;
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
import com.alnedex.se.model.up.ReturnComment;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 21: each PiflowInfoManager call reaches the server stand-in and hands back what it parsed. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest extends ServerTest {

	private List<FlowNewsinfo> feed(int num) throws InterruptedException {
		Got<FlowNews> feed = new Got<>();
		pm.getFlows(feed, num, 1);
		return feed.await().value.getNewsinfos();
	}

	private static boolean has(List<FlowNewsinfo> items, String id) {
		return items.stream().anyMatch(i -> i.getId().equals(id));
	}

	@Test
	public void feedFormsAndDetail() throws Exception {
		List<FlowNewsinfo> items = feed(4);
		assertEquals(4, items.size());
		Map<String, String> q = seen("q", 1).get(0);
		assertEquals("1", q.get("plan"));
		assertNotNull(q.get("uid"));

		pm.getFlows(new Got<>(), 2, 1, "113.9", "22.5", "广东", "南山");
		pm.getFlows(new Got<>(), 2, 1, items.get(1).getId());
		List<Map<String, String>> sent = seen("q", 3);
		// both go out at once and may arrive in either order
		int located = sent.get(1).get("prov") != null ? 1 : 2;
		assertEquals("广东", sent.get(located).get("prov"));
		assertEquals(items.get(1).getId(), sent.get(3 - located).get("id"));

		Got<JSONObject> json = new Got<>();
		pm.getFlowsJson(json, 2, 2);
		assertEquals(2, json.await().value.getJSONArray("data").length());

		Got<FlowNewsDetail> detail = new Got<>();
		pm.getFlowinfoDetail(detail, items.get(0).getId(), 1, "flow");
		assertTrue(detail.await().value.getUrl().contains(items.get(0).getId()));
		assertEquals("flow", seen("i", 1).get(0).get("from"));
	}

	@Test
	public void configAndInterests() throws Exception {
		Got<List<Interest>> config = new Got<>();
		pm.getConfig(config);
		String name = config.await().value.get(0).getName();
		Got<Boolean> newer = new Got<>();
		pm.hasNewVersion(newer);
		assertNotNull(newer.value);

		Got<Result> update = new Got<>();
		pm.updateInterest(Set.of(name), update);
		assertEquals(200, update.await().value.getCode());
		Got<List<String>> chosen = new Got<>();
		pm.getSprcailInterest(chosen);
		assertEquals(List.of(name), chosen.await().value);
		Got<InterestByGender> byGender = new Got<>();
		ConfigBiz.newInstance(RuntimeEnvironment.getApplication()).getInterestByUser(1, byGender);
		assertTrue(byGender.await().value.getManInterests().stream().anyMatch(i -> i.getName().equals(name) && i.getSelected() == 1));
		Got<List<Interest>> all = new Got<>();
		pm.getAllInterest(all);
		assertTrue(all.await().value.stream().anyMatch(i -> i.getName().equals(name) && i.getSelected() == 1));
	}

	@Test
	public void favouritesOnServer() throws Exception {
		String id = feed(1).get(0).getId();
		CollectionSaveInfo save = new CollectionSaveInfo();
		save.setId(id);
		Got<Result> saved = new Got<>();
		pm.saveFav(List.of(save), saved);
		assertEquals(200, saved.await().value.getCode());
		Got<FlowNews> favs = new Got<>();
		pm.getAllFav(10, 1, favs);
		assertTrue(has(favs.await().value.getNewsinfos(), id));

		DeleteInfo delete = new DeleteInfo();
		delete.setId(id);
		Got<Result> deleted = new Got<>();
		pm.deleteFav(List.of(delete), deleted);
		assertEquals(200, deleted.await().value.getCode());
		Got<FlowNews> left = new Got<>();
		pm.getAllFav(10, 1, left);
		assertFalse(has(left.await().value.getNewsinfos(), id));
	}

	@Test
	public void commentsPraiseReportsAndLike() throws Exception {
		FlowNewsinfo item = feed(1).get(0);
		String id = item.getId();
		int type = item.getType();
		Got<ReturnComment> posted = new Got<>();
		pm.updateComment(id, type, "写得好", posted);
		String commId = posted.await().value.getCommId();
		Got<List<Comment>> recent = new Got<>();
		pm.getComments(id, 1, type, recent);
		assertEquals("写得好", recent.await().value.get(0).getContent());

		Got<Result> praise = new Got<>();
		pm.updatePraise(id, type, commId, praise);
		assertNull(praise.await().failure);
		Got<List<Comment>> hot = new Got<>();
		pm.getHotComments(id, type, hot);
		assertTrue(hot.await().value.stream().anyMatch(c -> c.getId().equals(commId) && c.getLike() == 1));

		Got<Result> report = new Got<>();
		pm.updateReport(id, type, commId, 1, report);
		assertEquals(200, report.await().value.getCode());
		Map<String, String> sent = seen("uirep", 1).get(0);
		assertEquals(List.of(id, commId, "1"), List.of(sent.get("id"), sent.get("commid"), sent.get("type")));
		Got<Result> unknown = new Got<>();
		pm.updateReport(id, type, "no-such-comment", 1, unknown);
		assertTrue(unknown.await().failure.contains("404"));
		Got<Result> inform = new Got<>();
		pm.updateInfoReport(id, type, 2, inform);
		assertEquals(200, inform.await().value.getCode());
		assertEquals("2", seen("uirep", 3).get(2).get("type"));
		assertNull(seen("uirep", 3).get(2).get("commid"));
		Got<Result> unlike = new Got<>();
		pm.updateLike(id, type, 1, unlike);
		assertEquals(200, unlike.await().value.getCode());
		assertFalse(has(feed(30), id));
	}

	@Test
	public void versionFeedbackPushAndAccount() throws Exception {
		Got<VersionData> version = new Got<>();
		pm.checkNewVersionData(version);
		assertNotNull(version.await().value.getUrl());
		Got<String> feedback = new Got<>();
		pm.updateUserFeedback("打不开", "qq 10001", feedback);
		assertNotNull(feedback.await().value);
		assertEquals("打不开", seen("feedback", 1).get(0).get("problem"));
		Got<PushInfo> push = new Got<>();
		pm.getPushInfo(push);
		assertFalse(push.await().value.getNewsinfos().isEmpty());
		Got<JSONObject> account = new Got<>();
		pm.updateAccountMsg("open1", "token1", 1, null, account);
		assertFalse(account.await().value.getString("ltk").isEmpty());
		assertEquals("open1", seen("uac", 1).get(0).get("openid"));
	}
}
