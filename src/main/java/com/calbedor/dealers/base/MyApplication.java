package com.calbedor.dealers.base;

import android.app.Application;

/**
 * The application: gives the code that has no Context of its own (stores, preferences, broadcasts) the
 * application's.
 */
public class MyApplication extends Application {

	private static MyApplication sInstance;

	public static MyApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		sInstance = this;
		super.onCreate();
	}
}
