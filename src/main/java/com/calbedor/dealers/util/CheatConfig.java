/*
 * Holds the thresholds used to judge whether a call was too short, kept in the "CheatConfig"
 * preferences and cached in fields by a lazily created singleton. config stores new values and
 * refreshes the cache. hasCheat checks a call against those values, and getFreezeRange turns a
 * remaining freeze time into a displayable period.
 */
package com.calbedor.dealers.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.calbedor.dealers.base.MyApplication;

import java.text.SimpleDateFormat;

public class CheatConfig {

	private interface Key {
		String CallingTime = "CallingTime";
		String Duration = "Duration";
		String FreezeTime = "FreezeTime";
		String HasShowTip = "HasShowTip";
	}

	private static CheatConfig sInstance = null;

	public static final int Cheat_No = 0;
	public static final int Cheat_Below_CallingTime = 1;
	public static final int Cheat_Below_Duration = 2;

	private SharedPreferences sp = null;
	private int callingtime = 0;
	private int duration = 0;
	private int freezetime = 0;

	private SimpleDateFormat formater = new SimpleDateFormat("MM-dd HH:mm");

	private CheatConfig() {
		sp = MyApplication.getInstance().getSharedPreferences("CheatConfig",
				Context.MODE_PRIVATE);
		// Defaults are in milliseconds: 10000 is 10 s, 3000 is 3 s and 172800000 is 48 h.
		callingtime = sp.getInt(Key.CallingTime, 10000);
		duration = sp.getInt(Key.Duration, 3000);
		freezetime = sp.getInt(Key.FreezeTime, 172800000);
	}

	public static CheatConfig getInstance() {
		if (sInstance == null) {
			sInstance = new CheatConfig();
		}
		return sInstance;
	}

	/**
	 * Takes seconds, seconds and hours and stores milliseconds; for example, config(10, 3, 48)
	 * stores the same values as the defaults.
	 */
	public void config(int callingtime, int duration, int freeze) {
		Editor editor = sp.edit();
		editor.putInt(Key.CallingTime, callingtime * 1000);
		editor.putInt(Key.Duration, duration * 1000);
		editor.putInt(Key.FreezeTime, freeze * 60 * 60 * 1000);
		editor.commit();

		this.callingtime = sp.getInt(Key.CallingTime, 10000);
		this.duration = sp.getInt(Key.Duration, 3000);
		this.freezetime = sp.getInt(Key.FreezeTime, 172800000);
	}

	/**
	 * Both arguments are compared with millisecond thresholds, and a zero duration checks only the
	 * calling time. With the defaults, hasCheat(8000, 0) gives Cheat_Below_CallingTime and
	 * hasCheat(8000, 2000) gives Cheat_Below_Duration.
	 */
	public int hasCheat(long callinttime, long duration) {
		if (duration == 0) {
			if (callinttime < this.callingtime) {
				return Cheat_Below_CallingTime;
			}
		} else {
			if (duration < this.duration) {
				return Cheat_Below_Duration;
			}
		}
		return Cheat_No;
	}

	public void showGrabRuleTip() {
		Editor editor = sp.edit();
		editor.putBoolean(Key.HasShowTip, true);
		editor.commit();
	}

	public boolean hasshowGrabRuleTip() {
		return sp.getBoolean(Key.HasShowTip, false);
	}

	/**
	 * freezetimeout is in seconds. The period ends that far from now and starts one full freeze
	 * time earlier, so 3600 with a 48 h freeze gives a range from 47 h ago to 1 h ahead.
	 */
	public String getFreezeRange(long freezetimeout) {
		long end = System.currentTimeMillis() + freezetimeout * 1000;
		long start = end - freezetime;

		return new StringBuilder(formater.format(start)).append(" 至 ")
				.append(formater.format(end)).toString();
	}
	
	public long getFreezeTime(){
		return freezetime;
	}

	public long getCallingTime() {
		return callingtime;
	}

	public long getDuration() {
		return duration;
	}
}
