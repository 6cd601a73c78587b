package com.alnedex.se;

import com.alnedex.se.PiflowInfoManager.ACTION;
import com.alnedex.se.PiflowInfoManager.ADTYPE;
import com.alnedex.se.PiflowInfoManager.PAGE;
import com.alnedex.se.config.URLS;
import com.alnedex.se.model.DetailDuration;
import com.alnedex.se.model.FlowNews;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 22: the statistics calls, and the open time, traffic and failed requests sent from onDestroy. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends ServerTest {

	@Test
	public void statisticsReachServer() throws Exception {
		Got<FlowNews> feed = new Got<>();
		pm.getFlows(feed, 1, 1);
		String id = feed.await().value.getNewsinfos().get(0).getId();

		pm.clickFunction(PAGE.PAGE_A, "menu_collect");
		pm.clickAd(id, PAGE.PAGE_A, ACTION.ACTION_LINK);
		pm.clickAd(id, "ad7", PAGE.PAGE_B, ACTION.ACTION_DOWNLOAD_APP, 50, 1234L, 1, 2, ADTYPE.ADTYPE_BOTTOM_ADS);
		pm.updateFlowRead(id, 3, 4);
		DetailDuration dd = new DetailDuration();
		dd.setId(id);
		dd.setDuration(5000);
		dd.setCount(1);
		pm.updateDetailDuration(List.of(dd));
		pm.updateIntoPiflowScreenFun(1, 99L);
		pm.updateCrash("java.lang.NullPointerException");

		assertEquals("menu_collect", seen("upfun", 1).get(0).get("item"));
		List<Map<String, String>> ads = seen("uad", 2);
		// both go out at once and may arrive in either order
		int link = "ACTION_LINK".equals(ads.get(0).get("action")) ? 0 : 1;
		assertNull(ads.get(link).get("adid"));
		assertEquals("ACTION_LINK", ads.get(link).get("action"));
		assertEquals("ADTYPE_BOTTOM_ADS", ads.get(1 - link).get("adtype"));
		assertEquals("50", ads.get(1 - link).get("process"));
		assertEquals("3", seen("ucl", 1).get(0).get("catalog"));
		assertEquals(5000, new JSONArray(seen("ucltm", 1).get(0).get("data")).getJSONObject(0).getLong("duration"));
		assertEquals("99", seen("ulau", 1).get(0).get("ltm"));
		assertEquals("java.lang.NullPointerException", seen("uper", 1).get(0).get("crash"));

		// a failed request, then a screen that gets focus and is destroyed
		ServerSocket socket = new ServerSocket(0);
		String dead = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		socket.close();
		URLS.change(dead);
		pm.getFlows(feed = new Got<>(), 1, 1);
		feed.await();
		URLS.change(server.getHost());
		Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
		pm.onDestroy();
		// release() stops the shared queue right after the upload is queued; a request that no dispatcher took
		// yet goes out with the next one (VolleyHttp starts the queue again on every request)
		pm.getFlows(new Got<>(), 1, 1);
		JSONObject data = new JSONObject(seen("uper", 2).get(1).get("data"));
		assertTrue(values(data, "open", "name").contains(MainActivity.class.getName()));
		assertTrue(data.getJSONArray("flow").getJSONObject(0).getInt("kb") > 0);
		assertTrue(values(data, "fail", "url").contains(dead + "q"));
	}

	private static List<String> values(JSONObject data, String list, String key) throws Exception {
		JSONArray array = data.getJSONArray(list);
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			values.add(array.getJSONObject(i).getString(key));
		}
		return values;
	}
}
