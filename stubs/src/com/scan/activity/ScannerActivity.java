// Stand-in for the camera QR scanner (com.scan.activity.ScannerActivity). There is no camera: it
// finishes at once with RESULT_CANCELED, unless a scan result was handed to it, either as the
// String extra "result" of its Intent or through handResult() before it starts. Then it finishes
// with RESULT_OK and that text in the extra "result", as the callers read it.
package com.scan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ScannerActivity extends Activity {

	private static String handed;

	/** The text the next scan returns (once). */
	public static synchronized void handResult(String text) {
		handed = text;
	}

	private static synchronized String takeHanded() {
		String text = handed;
		handed = null;
		return text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getIntent().getStringExtra("result");
		if (text == null) {
			text = takeHanded();
		}
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putExtra("result", text);
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
