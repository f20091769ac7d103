/*
 * Keeps ten on/off switches, one per optional insurance, as booleans in one private preferences
 * file named "InsuranceSp". Every getter reads its own key with true as the default, so a switch
 * is on until its setter stores false. Every setter writes that one key and commits at once.
 */
package com.calbedor.dealers.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which optional insurances the calculator includes. Each is on until turned off.
 */
public class InsuranceSp {

	/**
	 * Every instance opens the same file, so a value written through one instance is seen by all
	 * the others.
	 */
	private SharedPreferences sp;

	public InsuranceSp(Context context) {
		sp = context.getSharedPreferences("InsuranceSp", Context.MODE_PRIVATE);
	}

	public boolean isGlassEnable() {
		// The getter and setter of each switch must use the same key text; if the two differ, the
		// getter never sees the stored value and always returns true.
		return sp.getBoolean("Glass", true);
	}

	public void setGlassEnable(boolean enable) {
		// commit() writes to disk on the calling thread before returning, and its success result
		// is ignored.
		sp.edit().putBoolean("Glass", enable).commit();
	}

	public boolean isBodyscratchesEnable() {
		return sp.getBoolean("Bodyscratches", true);
	}

	public void setBodyscratchesEnable(boolean enable) {
		sp.edit().putBoolean("Bodyscratches", enable).commit();
	}

	public boolean isThirdpartEnable() {
		return sp.getBoolean("Thirdpart", true);
	}

	public void setThirdpartEnable(boolean enable) {
		sp.edit().putBoolean("Thirdpart", enable).commit();
	}

	public boolean isLostEnable() {
		return sp.getBoolean("Lost", true);
	}

	public void setLostEnable(boolean enable) {
		sp.edit().putBoolean("Lost", enable).commit();
	}

	public boolean isRobEnable() {
		return sp.getBoolean("Rob", true);
	}

	public void setRobEnable(boolean enable) {
		sp.edit().putBoolean("Rob", enable).commit();
	}

	public boolean isNaturallossEnable() {
		return sp.getBoolean("Naturalloss", true);
	}

	public void setNaturallossEnable(boolean enable) {
		sp.edit().putBoolean("Naturalloss", enable).commit();
	}

	public boolean isNondeductibleEnable() {
		return sp.getBoolean("Nondeductible", true);
	}

	public void setNondeductibleEnable(boolean enable) {
		sp.edit().putBoolean("Nondeductible", enable).commit();
	}

	public boolean isNonehadliabilityEnable() {
		return sp.getBoolean("Nonehadliability", true);
	}

	public void setNonehadliabilityEnable(boolean enable) {
		sp.edit().putBoolean("Nonehadliability", enable).commit();
	}

	public boolean isPassengerliabilityEnable() {
		return sp.getBoolean("Passengerliability", true);
	}

	public void setPassengerliabilityEnable(boolean enable) {
		sp.edit().putBoolean("Passengerliability", enable).commit();
	}

	public boolean isWadingEnable() {
		return sp.getBoolean("Wading", true);
	}

	public void setWadingEnable(boolean enable) {
		sp.edit().putBoolean("Wading", enable).commit();
	}
}
