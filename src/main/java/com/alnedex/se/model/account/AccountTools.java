/*
 * Stores account key/value pairs as one encrypted JSON object in a file under the app's files
 * directory. Each update reads and decrypts the whole object, merges the new values and writes it
 * back with a fresh random IV. Any read or decrypt failure starts from an empty object, and the
 * following write then replaces the old content. key() derives the same key for every call.
 */
package com.alnedex.se.model.account;

import android.content.Context;
import android.util.Base64;

import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户文件：一个JSON对象，AES加密后以Base64保存（前16字节为IV）
 */
public class AccountTools {

	private static final String ACCOUNT_FILE = "account.dat";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static String getAccountFilePath(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/" + ACCOUNT_FILE;
	}

	/**
	 * 读取并解密账户文件，文件不存在或无法解密时返回null
	 */
	public static String getJsonDecryptString(String path) {
		String text = StringTools.getJsonString(path);
		if (StringTools.isEmpty(text)) {
			return null;
		}
		try {
			// The decoded bytes hold the 16-byte IV first and the ciphertext after it, the layout
			// write produces; input shorter than 16 bytes fails and returns null through the
			// catch.
			byte[] data = Base64.decode(text, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, 16));
			return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
		} catch (Exception e) {
			LogTools.showLog("AccountTools", "account file can't be decrypted: " + e);
			return null;
		}
	}

	public static void putValueAndEncrypt(String key, String value, String path) throws IOException {
		JSONObject json = read(path);
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		write(json, path);
	}

	public static void putValueAndEncrypt(Map<String, String> values, String path) throws IOException {
		JSONObject json = read(path);
		try {
			for (Map.Entry<String, String> entry : values.entrySet()) {
				json.put(entry.getKey(), entry.getValue());
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		write(json, path);
	}

	private static JSONObject read(String path) {
		String jsonStr = getJsonDecryptString(path);
		if (StringTools.isNotEmpty(jsonStr)) {
			try {
				// Content that decrypts but is not valid JSON is discarded, so the next write
				// stores only the new keys.
				return new JSONObject(jsonStr);
			} catch (JSONException e) {
			}
		}
		return new JSONObject();
	}

	private static void write(JSONObject json, String path) throws IOException {
		try {
			byte[] iv = new byte[16];
			// A new IV on each write means the same JSON encrypts to different bytes every time.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(json.toString().getBytes("UTF-8"));
			byte[] data = new byte[16 + body.length];
			System.arraycopy(iv, 0, data, 0, 16);
			System.arraycopy(body, 0, data, 16, body.length);
			StringTools.saveJsonStrToFile(Base64.encodeToString(data, Base64.NO_WRAP), path);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static SecretKeySpec key() throws GeneralSecurityException {
		// The MD5 digest is 16 bytes, so the key is AES-128; getBytes uses the platform default
		// charset.
		byte[] digest = MessageDigest.getInstance("MD5").digest("com.alnedex.se.account".getBytes());
		return new SecretKeySpec(digest, "AES");
	}
}
