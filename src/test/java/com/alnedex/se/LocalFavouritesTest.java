package com.alnedex.se;

import com.alnedex.se.model.FlowNewsinfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 20: the older local favourites API kept in SQLite through FlyshareDb. */
@RunWith(RobolectricTestRunner.class)
public class LocalFavouritesTest extends ServerTest {

	private static FlowNewsinfo item(String id) throws Exception {
		return FlowNewsinfo.parse(new JSONObject("{id:'" + id + "',title:'t" + id
				+ "',imgs:[{fm:'jpg',wd:800,hg:400,url:'http://127.0.0.1/img/" + id + "'}]}"), 0);
	}

	private static List<String> ids(List<FlowNewsinfo> infos) {
		List<String> ids = new ArrayList<String>();
		for (FlowNewsinfo info : infos) {
			ids.add(info.getId());
		}
		return ids;
	}

	@Test
	public void savedFavouritesComeBackNewestFirstAndAreDeleted() throws Exception {
		FlowNewsinfo a = item("1"), b = item("2");
		assertTrue(pm.saveFav(Arrays.asList(a)));
		Thread.sleep(5);
		assertTrue(pm.saveFav(Arrays.asList(b)));
		Thread.sleep(5);
		// the duplicate of "1" is skipped, "3" is still saved
		assertTrue(pm.saveFav(Arrays.asList(a, item("3"))));

		List<FlowNewsinfo> all = pm.getAllFav();
		assertEquals(Arrays.asList("3", "2", "1"), ids(all));
		assertEquals("t3", all.get(0).getTitle());
		assertEquals("http://127.0.0.1/img/3", all.get(0).getImgurl());
		assertEquals(2f, all.get(0).s, 0.001f);

		pm.deleteFav(Arrays.asList(b));
		assertEquals(Arrays.asList("3", "1"), ids(pm.getAllFav()));
		pm.deleteAllFav();
		assertEquals(0, pm.getAllFav().size());
	}
}
