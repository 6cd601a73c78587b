/*
 * Keeps the user's gender, the chosen interest names and the catalog hash in the "interest"
 * SharedPreferences. saveCustomInterest writes locally before uploading, so the local set does not
 * depend on the upload succeeding. updateInterestCatalog replaces the chosen set with the
 * catalog's selected entries and stores the hash.
 */
package com.alnedex.newpiflow.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.biz.ConfigBiz;
import com.alnedex.se.callback.AsyncCallback;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.model.ConfigPiflow;
import com.alnedex.se.model.Interest;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 兴趣选择：本机保存性别、已选兴趣和兴趣目录的hash，上传已选兴趣，按服务器目录更新
 */
public class InterestBiz {
	/** 性别：0 未知，1 男，2 女，与服务器getit的type一致 */
	public static final int GENDER_UNKNOWN = 0;
	public static final int GENDER_MAN = 1;
	public static final int GENDER_WOMAN = 2;

	private static final String PREFS = "interest";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_INTERESTS = "interests";
	private static final String KEY_HASH = "hash";

	private Context context;
	private SharedPreferences prefs;

	public InterestBiz(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public int getGender() {
		return prefs.getInt(KEY_GENDER, GENDER_UNKNOWN);
	}

	public void saveGender(int gender) {
		// commit writes synchronously; the value is not range-checked.
		prefs.edit().putInt(KEY_GENDER, gender).commit();
	}

	public Set<String> getCustomInterest() {
		// Returns a copy because the set from getStringSet must not be modified; it is empty when
		// nothing is stored.
		return new HashSet<String>(prefs.getStringSet(KEY_INTERESTS, new HashSet<String>()));
	}

	/**
	 * 先存在本机，再上传服务器
	 */
	public void saveCustomInterest(Set<String> interests, DownloadCallback<Result> callback) {
		// Stores a copy, so later changes to the caller's set do not alter the saved one.
		prefs.edit().putStringSet(KEY_INTERESTS, new HashSet<String>(interests)).commit();
		new PiflowInfoManager(context).updateInterest(interests, callback);
	}

	/**
	 * 本机所存兴趣目录的hash，没有时为0
	 */
	public int getHashCode() {
		return prefs.getInt(KEY_HASH, 0);
	}

	/**
	 * 取服务器的兴趣目录(getConfig)：目录中标为已选的兴趣存为本机已选兴趣，并记下目录的hash
	 */
	public void updateInterestCatalog(final AsyncCallback callback) {
		new PiflowInfoManager(context).getConfig(new DownloadCallback<List<Interest>>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(String speed, long download, int progress) {
			}

			@Override
			public void onSuccess(List<Interest> interests) {
				Set<String> chosen = new HashSet<String>();
				for (Interest interest : interests) {
					// Only entries whose selected flag equals 1 are kept, by name; duplicate names
					// collapse in the set.
					if (interest.getSelected() == 1) {
						chosen.add(interest.getName());
					}
				}
				ConfigPiflow config = ConfigBiz.newInstance(context).getConfigPiflow();
				prefs.edit().putStringSet(KEY_INTERESTS, chosen)
						.putInt(KEY_HASH, config.getHash().hashCode()).commit();
				// Success passes null as its data.
				callback.onSuccess(null);
			}

			@Override
			public void onFailure(String strMsg) {
				// Failures are reported as code -1 with no data, and the stored values stay
				// unchanged.
				callback.onFailed(-1, null);
			}
		});
	}
}
