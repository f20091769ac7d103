/*
 * Lays out text buttons in two horizontal rows of equal-width cells, three per row across the
 * screen, and places each new item into a row by its insertion order. The first instance computes
 * cell width, height and spacing from resources once and keeps them in static fields shared by all
 * instances. Each item carries a position chosen by the caller, which is handed back to the
 * OnItemClickListener when the item is tapped.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.framework.R;

/***
 * 动态添加子控件 布局
 */
public class DoubleLineLinearLayout extends LinearLayout {

	private static int ScreenWidth = -1;
	private static int Pading = -1;
	private static int ItemHeigth = -1;
	private static int ItemWidth = -1;
	// 第一行
	private LinearLayout lineone;
	// 二行
	private LinearLayout linetwo;

	private OnItemClickListener mItemClick = null;

	private int itemCount = 0;

	public DoubleLineLinearLayout(Context context) {
		super(context);
		init();

	}

	public DoubleLineLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mItemClick = l;
	}

	private void init() {
		// This runs once per process: ScreenWidth stays negative only until the first instance
		// fills it in.
		if (ScreenWidth < 0) {
			ScreenWidth = getResources().getDisplayMetrics().widthPixels;
			Pading = getResources().getDimensionPixelSize(R.dimen.padding);
			ItemHeigth = getResources().getDimensionPixelSize(
					R.dimen.bt_height);
			// The formula subtracts four paddings from the screen width and splits the rest into
			// three cells: width 1080 with padding 30 gives (1080 - 120) / 3 = 320.
			ItemWidth = (ScreenWidth - Pading * 4) / 3;
		}
		lineone = new LinearLayout(getContext());
		linetwo = new LinearLayout(getContext());
		lineone.setOrientation(HORIZONTAL);
		linetwo.setOrientation(HORIZONTAL);

		LinearLayout.LayoutParams p0 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lineone.setLayoutParams(p0);
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The gap between the two rows equals the padding used between cells.
		p1.topMargin = Pading;
		linetwo.setLayoutParams(p1);
		setOrientation(VERTICAL);
		LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(p3);
		addView(lineone);
		addView(linetwo);
	}

	public void addItem(int possition, String name) {
		int index = itemCount;
		// The row choice repeats every six items: indices 0 to 2 go to the first row, 3 to 5 go to
		// the second, and 6 to 8 go back to the first.
		int pageindex = (index % 6) / 3;
		final TextView txt = createItem(name, index, possition);
		// 判断添加到那一行
		if (pageindex < 1) {
			lineone.addView(txt);
		} else {
			linetwo.addView(txt);
		}
		itemCount++;
	}

	private TextView createItem(String name, int index, int outIndex) {
		final TextView txt = new TextView(getContext());
		// The caller's position, not the insertion index, is stored here and later reported on
		// click.
		txt.setTag(outIndex);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ItemWidth,
				ItemHeigth);
		// Among the first six items, the first cell of each row gets no left gap; index 6 and
		// every later index always get one.
		if (index != 0 && index != 3)
			p.leftMargin = Pading;
		txt.setLayoutParams(p);
		txt.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rect_fill_white));
		txt.setGravity(Gravity.CENTER);
		txt.setTextColor(getResources().getColor(R.color.black_txt));
		txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txt.setText(name);
		txt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mItemClick != null)
					mItemClick.onItemClick((Integer) txt.getTag());
			}
		});
		return txt;
	}

	public interface OnItemClickListener {

		void onItemClick(int possition);
	}
}
