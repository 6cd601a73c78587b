package com.alnedex.se.model.account;

import com.alnedex.se.tools.StringTools;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AccountToolsTest {

	@Test
	public void valuesAddUpAndAFileThatIsNotOursReadsAsNone() throws Exception {
		String path = AccountTools.getAccountFilePath(RuntimeEnvironment.getApplication());
		assertNull(AccountTools.getJsonDecryptString(path));
		HashMap<String, String> tencent = new HashMap<String, String>();
		tencent.put("A", "1");
		AccountTools.putValueAndEncrypt(tencent, path);
		AccountTools.putValueAndEncrypt("B", "2", path);
		AccountTools.putValueAndEncrypt("A", "3", path);
		JSONObject kept = new JSONObject(AccountTools.getJsonDecryptString(path));
		assertEquals("3", kept.getString("A"));
		assertEquals("2", kept.getString("B"));
		assertEquals(2, kept.length());

		StringTools.saveJsonStrToFile("{\"A\":\"plain\"}", path);
		assertNull(AccountTools.getJsonDecryptString(path));
		AccountTools.putValueAndEncrypt("B", "4", path);
		assertEquals("{\"B\":\"4\"}", AccountTools.getJsonDecryptString(path));
		new File(path).delete();
	}
}
