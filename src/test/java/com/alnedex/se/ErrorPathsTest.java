package com.alnedex.se;

import com.alnedex.se.biz.ConfigBiz;
import com.alnedex.se.config.Result;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsDetail;
import com.alnedex.se.model.InterestByGender;
import com.alnedex.se.model.account.DeleteInfo;
import com.alnedex.se.model.up.ReturnComment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The argument rules of PiflowInfoManager and what callers get when the server or network fails. */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest extends ServerTest {

	@Test
	public void badArgumentsThrowBeforeAnyRequest() throws Exception {
		Got<FlowNews> news = new Got<>();
		Got<Result> result = new Got<>();
		ThrowingRunnable[] bad = {
				() -> pm.getFlows(news, 0, 1),
				() -> pm.getFlows(news, 31, 1, "1", "2", "p", "s"),
				() -> pm.getFlows(news, 31, 1, "5"),
				() -> pm.getFlowsJson(new Got<>(), 0, 1),
				() -> pm.getFlowinfoDetail(new Got<>(), "", 0, "flow"),
				() -> pm.deleteFav(new ArrayList<DeleteInfo>(), result),
				() -> pm.updateDetailDuration(null),
				() -> pm.updateAccountMsg("open", "", 1, null, new Got<>()),
				() -> pm.updateComment(null, 0, "c", new Got<>()),
				() -> pm.updatePraise("1", 0, "", result),
				() -> pm.updateReport("", 0, "2", 0, result),
				() -> pm.updateInfoReport("", 0, 0, result),
				() -> pm.clickFunction(PiflowInfoManager.PAGE.PAGE_A, "") };
		for (ThrowingRunnable call : bad) {
			assertThrows(RuntimeException.class, call);
		}
		// the bounds themselves are accepted
		pm.getFlows(news, 30, 1);
		assertEquals("30", seen("q", 1).get(0).get("num"));
		for (String path : new String[] { "i", "dcoll", "ucltm", "uac", "ucomm", "upr", "uirep", "upfun" }) {
			assertTrue(path, server.getRequests(path).isEmpty());
		}
		assertNull(result.failure);
	}

	@Test
	public void failureAnswersReachOnFailure() throws Exception {
		Got<FlowNewsDetail> detail = new Got<>();
		pm.getFlowinfoDetail(detail, "no-such-news", 1, "flow");
		assertTrue(detail.await().failure.contains("404"));
		Got<ReturnComment> comment = new Got<>();
		pm.updateComment("no-such-news", 0, "c", comment);
		assertTrue(comment.await().failure.contains("404"));

		// an interest without a name: the interest lists fail, and only onFailure is called
		restartServer(news -> news.replace("\"name\": \"旅游\"", "\"title\": \"旅游\""));
		Got<InterestByGender> byGender = new Got<>();
		ConfigBiz.newInstance(RuntimeEnvironment.getApplication()).getInterestByUser(1, byGender);
		assertNotNull(byGender.await().failure);
		assertNull(byGender.value);
	}
}
