package com.alnedex.se;

import android.view.ViewGroup;
import android.widget.Button;

import com.alnedex.se.config.Result;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.account.CollectionSaveInfo;
import com.alnedex.se.tools.LogTools;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** S2: the library's own screen; its button deletes favourite 12312 on the server and logs the answer. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTest extends ServerTest {

	@Test
	public void buttonDeletesFavouriteOnServerAndLogsAnswer() throws Exception {
		LogTools.setOPENLOG(true);
		CollectionSaveInfo fav = new CollectionSaveInfo();
		fav.setId("12312");
		Got<Result> saved = new Got<>();
		pm.saveFav(Arrays.asList(fav), saved);
		assertEquals(200, saved.await().value.getCode());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		Button button = (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals("touch me", button.getText().toString());
		button.performClick();

		assertTrue(seen("dcoll", 1).get(0).get("data").contains("12312"));
		await(() -> ShadowLog.getLogsForTag("piflow_A").stream().anyMatch(l -> l.msg.equals("删除收藏成功：200")));
		Got<FlowNews> left = new Got<>();
		pm.getAllFav(10, 1, left);
		assertTrue(left.await().value.getNewsinfos().stream().noneMatch(i -> "12312".equals(i.getId())));
	}
}
