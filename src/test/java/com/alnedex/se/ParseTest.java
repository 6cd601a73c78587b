package com.alnedex.se;

import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsDetail;
import com.alnedex.se.model.FlowNewsType;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.model.account.Comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The parse rules the feed, detail and comments rest on, and how they treat bad answers. */
@RunWith(RobolectricTestRunner.class)
public class ParseTest {

	private static String item(String id, int wd, int hg) {
		return "{id:'" + id + "',title:'" + id + "',tm:1000,imgs:[{fm:'jpg',wd:" + wd + ",hg:" + hg + ",url:'u" + id + "'}]}";
	}

	private static List<String> ids(FlowNews news) {
		List<String> ids = new ArrayList<String>();
		for (FlowNewsinfo info : news.getNewsinfos()) {
			ids.add(info.getId() + (info.getBanner() == 1 ? "*" : ""));
		}
		return ids;
	}

	@Test
	public void feedPicksBannerPlacesTextThirdAndDropsItemsWithoutId() throws Exception {
		FlowNews news = FlowNews.parse(new JSONObject("{code:200,data:[" + item("A", 640, 480) + "," + item("B", 800, 400)
				+ ",{id:'T',title:'text only'},{title:'no id'}," + item("C", 300, 100) + "]}"), 1180 * 1000L);
		assertEquals(List.of("B*", "A", "T", "C"), ids(news));
		FlowNewsinfo b = news.getNewsinfos().get(0);
		assertEquals(2f, b.s, 0.001f);
		assertEquals("3分钟前", b.getTime());
		assertEquals(0, news.getNewsinfos().get(2).getImgs().getWd());

		// a banner the server forces wins over a wider picture
		news = FlowNews.parse(new JSONObject("{data:[" + item("A", 800, 400) + ",{id:'F',banner:1,imgs:[{fm:'jpg',wd:600,hg:600,url:'f'}]}]}"));
		assertEquals(List.of("F*", "A"), ids(news));
	}

	@Test
	public void detailAndCommentParsing() throws Exception {
		FlowNewsDetail detail = FlowNewsDetail.parse(new JSONObject("{code:200,url:'d',surl:'s',commnum:2,"
				+ "content:[{type:0,txt:'p'},{type:1,img:{fm:'jpg',wd:2,hg:1,url:'i'}},{type:2,ad:{adid:'a'}},{type:2,ad:{adid:'b'}}],recommend:[{id:'9',title:'r'}]}"));
		assertEquals("d", detail.getUrl());
		assertEquals(2, detail.getCommNum());
		assertEquals("p", detail.getNewsTypeList().get(0).getTxt());
		assertEquals(FlowNewsType.TYPE_IMAGE, detail.getNewsTypeList().get(1).getType());
		assertEquals("i", detail.getNewsTypeList().get(1).getImg().getUrl());
		assertEquals("b", detail.getNewsTypeList().get(3).getAd().getString("adid"));
		assertTrue(detail.isManyAd());
		assertEquals("r", detail.getRecommendList().get(0).getTitle());
		// no url: parse failure gives null; a failure code gives an empty detail
		assertNull(FlowNewsDetail.parse(new JSONObject("{code:200,surl:'s'}")));
		assertNull(FlowNewsDetail.parse(new JSONObject("{code:500}")).getUrl());

		Comment comment = Comment.parse(new JSONObject("{id:'7',content:'c',tm:5,like:3,nick:'%E5%B0%8F+a',headurl:'h'}"));
		assertEquals("小 a", comment.getuName());
		assertEquals(3, comment.getLike());
	}
}
