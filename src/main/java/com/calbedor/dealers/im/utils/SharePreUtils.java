/*
 * Stores the current account's phone and name, a chosen spec, and a lock-number-today flag in one
 * private preferences file, through a lazily created singleton. Each setter writes synchronously
 * with commit, and each getter supplies defaults for absent keys.
 */
package com.calbedor.dealers.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedor.dealers.im.model.Account;
import com.calbedor.dealers.im.model.Spec;

public class SharePreUtils {
	private SharedPreferences sp = null;
	private Context context = null;

	private static SharePreUtils instance = null;

	private static final String NAME = "NAME";
	private static final String PHONE_NUMBER = "PHONE_NUMBER";
	private static final String spec_id = "spec_id";
	private static final String spec_img = "spec_img";
	private static final String spec_name = "spec_name";
	private static final String spec_price = "spec_price";
	private static final String locknumber_today = "locknumber_today";

	private SharePreUtils(Context context) {
		this.context = context;
		sp = this.context.getSharedPreferences("currentAccount",
				Context.MODE_PRIVATE);
	}

	/**
	 * Only the first caller's context is used to open the preferences; contexts passed later are
	 * ignored.
	 */
	public static SharePreUtils getInstance(Context context) {
		if (instance == null) {

			synchronized (SharePreUtils.class) {
				if (instance == null) {
					instance = new SharePreUtils(context);
				}
			}
		}

		return instance;
	}

	public void setCurrentAccount(Account acc) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(PHONE_NUMBER, acc.getPhoneNumber());
		edit.putString(NAME, acc.getName());

		edit.commit();
	}

	public void clearCurrentAccount() {
		SharedPreferences.Editor edit = sp.edit();
		// Putting null removes the key, so getCurrentAccount afterwards returns empty strings
		// rather than null.
		edit.putString(PHONE_NUMBER, null);
		edit.putString(NAME, null);

		edit.commit();
	}

	public Account getCurrentAccount() {
		Account acc = new Account();
		acc.setPhoneNumber(sp.getString(PHONE_NUMBER, ""));
		acc.setName(sp.getString(NAME, ""));
		return acc;
	}

	public void saveSpec(Spec spec) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(spec_id, spec.getSpecId());
		edit.putString(spec_img, spec.getImg());
		edit.putString(spec_name, spec.getSpecname());
		edit.putFloat(spec_price, spec.getPrice());
		edit.commit();
	}
	public void saveLockNumberToday(boolean isLock) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(locknumber_today, isLock);
		edit.commit();
	}
	/**
	 * Returns false until saveLockNumberToday has stored a value.
	 */
	public boolean getLockNumberToday() {
		return sp.getBoolean(locknumber_today, false);
	}
	/**
	 * The spec id decides whether a spec exists. With no stored id this returns null; otherwise
	 * the other fields fall back to null or 0 when missing.
	 */
	public Spec getSpec() {
		String specId = sp.getString(spec_id, null);
		if (specId == null) {
			return null;
		} else {
			Spec spec = new Spec();
			spec.setSpecId(specId);
			spec.setImg(sp.getString(spec_img, null));
			spec.setPrice(sp.getFloat(spec_price, 0));
			spec.setSpecname(sp.getString(spec_name, null));
			return spec;
		}
	}

}
