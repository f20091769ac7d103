/*
 * Shows the insurance figures kept in the host CalculatorMainActivity and lets the user change
 * them. A click writes the host's fields, then recompute runs main.setInsuranceData and refresh
 * redraws every value from the host. mCurrentIndex picks the plan, and the per-plan arrays are
 * read at that index. A plan click only moves the index, while picking a cover or toggling an item
 * writes into the custom column and switches to it. Subclasses reuse the whole flow with their own
 * layout through getLayoutId, so show and listen skip ids that the layout lacks.
 */
package com.calbedor.dealers.ui.tabs.more;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calbedor.dealers.data.Constants;
import com.calbedor.framework.R;

/**
 * Insurance tab of the calculator: the compulsory insurance and the commercial items of the chosen
 * plan. Turning an item on or off, or choosing its cover, makes the plan custom; the on/off choices
 * are kept in InsuranceSp. All the state lives in the host, CalculatorMainActivity.
 */
public class CalculatorInsuranceActivity extends Activity implements View.OnClickListener,
		CalculatorMainActivity.ResetOnClickListener {

	/** The plans, in the order of the host's rate columns; the last is custom. */
	private static final int[] PLANS = { R.id.tvhighvalue, R.id.tvuseful, R.id.tvallprotect, R.id.tvcustom };
	/**
	 * Index of the custom plan in PLANS, and the column of the per-plan arrays that item edits
	 * write into.
	 */
	private static final int CUSTOM = 3;
	private static final int[] SWITCHES = { R.id.offbthirdpart, R.id.offblost, R.id.offbrob, R.id.offbglass,
			R.id.offbnaturalloss, R.id.offbnondeductible, R.id.offbnonehadliability, R.id.offbpassengerliability,
			R.id.offbbodyscratches, R.id.offbwading };

	/**
	 * Set in onCreate from getParent, so this activity only works as a tab of
	 * CalculatorMainActivity.
	 */
	protected CalculatorMainActivity main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLayoutId is called here, before any subclass field is set, so an override must return
		// a constant.
		setContentView(getLayoutId());
		main = (CalculatorMainActivity) getParent();
		listen(PLANS);
		listen(SWITCHES);
		listen(new int[] { R.id.tvcompulsoryrightgo, R.id.tvthirdpartrightgo, R.id.tvglassrightgo,
				R.id.tvbodyscratchesrightgo });
	}

	protected int getLayoutId() {
		return R.layout.more_calculatorinsurance_activity;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tabs share the host's state, so the tab shown reads it again.
		main.setResetOnClickListener(this);
		refresh();
	}

	protected void refresh() {
		int i = main.mCurrentIndex;
		show(R.id.tvtotalpricediscount, main.insuranceprice);
		show(R.id.tvforcecost, main.compulsory);
		show(R.id.tvbusinessinsuranceprice, main.businessinsuranceprice);
		// A compulsory premium of 1100 selects the six-and-up third-party price; any other value
		// shows the lower table's price.
		show(R.id.tvthirdpart, main.compulsory == 1100 ? main.getThirdpartSixabove() : main.getThirdpart());
		show(R.id.tvlost, main.lost);
		show(R.id.tvrob, main.rob);
		show(R.id.tvglass, main.getGlass());
		show(R.id.tvnaturalloss, main.naturalloss);
		show(R.id.tvnondeductible, main.nondeductible[i]);
		show(R.id.tvnonehadliability, main.nonehadliability[i]);
		show(R.id.tvpassengerliability, main.passengerliability[i]);
		show(R.id.tvbodyscratches, main.getBodyscratches());
		show(R.id.tvwading, main.wading[i]);

		Resources rs = getResources();
		for (int p = 0; p < PLANS.length; p++) {
			TextView plan = (TextView) findViewById(PLANS[p]);
			plan.setBackgroundDrawable(rs.getDrawable(p == i ? R.drawable.bt_snav_press : R.drawable.bt_snav_normal));
			plan.setTextColor(rs.getColor(p == i ? R.color.white : R.color.blue_txt));
		}
		// Kept in the same order as SWITCHES, since box k is checked from enables[k]; a new item
		// needs an entry here, in SWITCHES and in setEnable.
		boolean[] enables = { main.thirdpartEnable, main.lostEnable, main.robEnable, main.glassEnable,
				main.naturallossEnable, main.nondeductibleEnable, main.nonehadliabilityEnable,
				main.passengerliabilityEnable, main.bodyscratchesEnable, main.wadingEnable };
		for (int k = 0; k < SWITCHES.length; k++) {
			((CheckBox) findViewById(SWITCHES[k])).setChecked(enables[k]);
		}
	}

	/**
	 * Shows an amount in the view of that id, if this tab's layout has it.
	 */
	protected void show(int id, int value) {
		TextView tv = (TextView) findViewById(id);
		if (tv != null) {
			tv.setText(String.valueOf(value));
		}
	}

	protected void listen(int[] ids) {
		for (int id : ids) {
			View v = findViewById(id);
			// Ids missing from the current layout get no listener, so a subclass layout may omit
			// any of them.
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
	}

	protected void recompute() {
		main.setInsuranceData();
		refresh();
	}

	private void toCustom() {
		main.mCurrentIndex = CUSTOM;
		recompute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Plan buttons are matched first; choosing one only moves mCurrentIndex and leaves the
		// custom column's values as they were.
		for (int p = 0; p < PLANS.length; p++) {
			if (PLANS[p] == id) {
				main.mCurrentIndex = p;
				recompute();
				return;
			}
		}
		switch (id) {
		case R.id.tvcompulsoryrightgo:
			new CalculatorOptions(Constants.CompulsoryJson).show(this, new CalculatorOptions.OnOptionListener() {

				@Override
				public void onOption(int index, int value) {
					main.compulsory = value;
					recompute();
				}
			});
			break;
		case R.id.tvthirdpartrightgo:
			// Both tables list the same covers; the seats (compulsory) decide which price is shown.
			final CalculatorOptions low = new CalculatorOptions(Constants.ThirdPartJson_SIXLOW);
			final CalculatorOptions up = new CalculatorOptions(Constants.ThirdPartJson_SIXUP);
			(main.compulsory == 1100 ? up : low).show(this, new CalculatorOptions.OnOptionListener() {

				@Override
				public void onOption(int index, int value) {
					// Both seat prices for the chosen cover go into the custom column, so a later
					// change of compulsory still finds the matching price; the value passed in is
					// not used.
					main.thirdpart[CUSTOM] = low.values[index];
					main.thirdpart_sixabove[CUSTOM] = up.values[index];
					toCustom();
				}
			});
			break;
		case R.id.tvglassrightgo:
			// Entry 0 pairs the first label with initGlass(true) and entry 1 pairs the second with
			// initGlass(false); the picked price becomes the custom plan's glass value.
			new CalculatorOptions(new String[] { "国产玻璃", "进口玻璃" },
					new int[] { main.initGlass(true), main.initGlass(false) }).show(this,
					new CalculatorOptions.OnOptionListener() {

						@Override
						public void onOption(int index, int value) {
							main.glass[CUSTOM] = value;
							toCustom();
						}
					});
			break;
		case R.id.tvbodyscratchesrightgo:
			// The same price bands as the host's initData.
			String table = main.mSpecPrice < 300000 ? Constants.BodyScratches_Small
					: main.mSpecPrice <= 500000 ? Constants.BodyScratches_Middle : Constants.BodyScratches_Big;
			new CalculatorOptions(table).show(this, new CalculatorOptions.OnOptionListener() {

				@Override
				public void onOption(int index, int value) {
					main.bodyscratches[CUSTOM] = value;
					toCustom();
				}
			});
			break;
		default:
			// Every other listened view is a SWITCHES checkbox, already toggled when the click
			// arrives; its new state is saved through saveCustomInsuranceSp before the plan turns
			// custom.
			setEnable(id, ((CheckBox) v).isChecked());
			main.saveCustomInsuranceSp();
			toCustom();
			break;
		}
	}

	private void setEnable(int id, boolean enable) {
		switch (id) {
		case R.id.offbthirdpart:
			main.thirdpartEnable = enable;
			break;
		case R.id.offblost:
			main.lostEnable = enable;
			break;
		case R.id.offbrob:
			main.robEnable = enable;
			break;
		case R.id.offbglass:
			main.glassEnable = enable;
			break;
		case R.id.offbnaturalloss:
			main.naturallossEnable = enable;
			break;
		case R.id.offbnondeductible:
			main.nondeductibleEnable = enable;
			break;
		case R.id.offbnonehadliability:
			main.nonehadliabilityEnable = enable;
			break;
		case R.id.offbpassengerliability:
			main.passengerliabilityEnable = enable;
			break;
		case R.id.offbbodyscratches:
			main.bodyscratchesEnable = enable;
			break;
		case R.id.offbwading:
			main.wadingEnable = enable;
			break;
		}
	}

	/**
	 * The clear button: back to no price, as when the calculator opened.
	 */
	@Override
	public void onClick() {
		// Leaves firstpay and year untouched, unlike the loan tab's reset; initData runs before
		// recompute, as it does there.
		main.mSpecPrice = 0;
		main.isBegin = false;
		main.initData();
		recompute();
	}
}
