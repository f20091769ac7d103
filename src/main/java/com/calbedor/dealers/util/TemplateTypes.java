/*
 * Maps each TemplatesActivity.Source constant to its numeric template type from 1 to 4, and any
 * other value to -1.
 */
package com.calbedor.dealers.util;

import com.calbedor.dealers.ui.tabs.more.TemplatesActivity;

public class TemplateTypes {

	public static int getType(TemplatesActivity.Source source) {
		int type = -1;
		switch (source) {
		case memo:
			type = 1;
			break;
		case msg:
			type = 2;
			break;
		case huanyingyu:
			type = 3;
			break;
		case changyongyu:
			type = 4;
			break;
		}
		return type;
	}

}
