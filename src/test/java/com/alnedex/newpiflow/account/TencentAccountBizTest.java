package com.alnedex.newpiflow.account;

import android.app.Activity;

import com.alnedex.se.ServerTest;
import com.alnedex.se.model.MustParam;
import com.alnedex.se.model.account.AccountTools;
import com.alnedex.se.tools.StringTools;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TencentAccountBizTest extends ServerTest {

	@Test
	public void loginSendsTheAccountKeepsTheTokenEncryptedAndLogoutEndsTheSession() throws Exception {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TencentAccountBiz biz = TencentAccountBiz.getInstance(activity);

		biz.login(activity);
		Map<String, String> sent = seen("uac", 1).get(0);
		await(() -> StringTools.isNotEmpty(MustParam.newInstance(activity).getLocalToken()));
		String path = AccountTools.getAccountFilePath(activity);
		JSONObject account = new JSONObject(AccountTools.getJsonDecryptString(path));
		assertEquals(sent.get("openid"), account.getString(TencentAccountBiz.TENCENT_OPEN_ID_KEY));
		assertEquals(sent.get("token"), account.getString(TencentAccountBiz.TENCENT_ACCESS_TOKEN_KEY));
		assertEquals(MustParam.newInstance(activity).getLocalToken(), account.getString("LOCAL_TOKEN_KEY"));
		String onDisk = StringTools.getJsonString(path);
		assertFalse(onDisk.contains(sent.get("token")));
		assertFalse(onDisk.contains(MustParam.newInstance(activity).getLocalToken()));

		// 会话有效时不再登录；注销后（账户文件也删掉）再登录会重新登录
		biz.login(activity);
		biz.logout(activity);
		new File(path).delete();
		assertNull(AccountTools.getJsonDecryptString(path));
		biz.login(activity);
		assertEquals(2, seen("uac", 2).size());
	}
}
