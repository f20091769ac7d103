/*
 * Shows the loan figures computed by the host CalculatorMainActivity and lets the user set the
 * first-payment percent and the term. Each change writes main.firstpay or main.year. recompute
 * then runs main.setInsuranceData, and refresh redraws the labels from the host's fields.
 */
package com.calbedor.dealers.ui.tabs.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calbedor.dealers.data.Constants;
import com.calbedor.framework.R;

/**
 * Loan tab of the calculator: the first-payment share and the years chosen give the down payment,
 * the monthly payment, the total paid and what the loan costs over the full purchase.
 */
public class CalculatorCreditActivity extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, CalculatorMainActivity.ResetOnClickListener {

	/**
	 * Button i is labelled years.names[i] and stands for years.values[i], so the Year table needs
	 * at least five entries.
	 */
	private static final int[] YEARS = { R.id.radio_year1, R.id.radio_year2, R.id.radio_year3, R.id.radio_year4,
			R.id.radio_year5 };

	private CalculatorMainActivity main;
	private CalculatorOptions years;
	private RadioGroup radiogroupon_year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_calculatorcredit_activity);
		main = (CalculatorMainActivity) getParent();
		findViewById(R.id.layout_input_firstpay).setOnClickListener(this);
		years = new CalculatorOptions(Constants.Year);
		for (int i = 0; i < YEARS.length; i++) {
			((RadioButton) findViewById(YEARS[i])).setText(years.names[i]);
		}
		radiogroupon_year = (RadioGroup) findViewById(R.id.radiogroupon_year);
		radiogroupon_year.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this tab with the host each time it is shown, so the clear button resets the
		// tab that is visible.
		main.setResetOnClickListener(this);
		refresh();
	}

	private void refresh() {
		((TextView) findViewById(R.id.tvinput_firstpay)).setText(main.firstpay + "%");
		for (int i = 0; i < YEARS.length; i++) {
			// check fires onCheckedChanged, which finds main.year already equal and does not
			// recompute; if no value matches, the checked button is left as it was.
			if (years.values[i] == main.year) {
				radiogroupon_year.check(YEARS[i]);
			}
		}
		((TextView) findViewById(R.id.tvdownpamentprice)).setText(String.valueOf(main.firstpaymoney));
		((TextView) findViewById(R.id.tvmonthprice)).setText(String.valueOf(main.monthmoney));
		((TextView) findViewById(R.id.tvtotal)).setText(String.valueOf(main.totalCredit));
		((TextView) findViewById(R.id.tvmoreprice)).setText(String.valueOf(main.morepay));
	}

	private void recompute() {
		main.setInsuranceData();
		refresh();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < YEARS.length; i++) {
			if (YEARS[i] == checkedId && years.values[i] != main.year) {
				main.year = years.values[i];
				recompute();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only layout_input_firstpay listens here, so every click opens the first-payment picker.
		new CalculatorOptions(Constants.FirstPercent).show(this, new CalculatorOptions.OnOptionListener() {

			@Override
			public void onOption(int index, int value) {
				main.firstpay = value;
				recompute();
			}
		});
	}

	/**
	 * The clear button: back to no price and the first loan terms.
	 */
	@Override
	public void onClick() {
		main.mSpecPrice = 0;
		main.isBegin = false;
		// Defaults are 30 percent down and a 3-year term; initData runs after the price is zeroed
		// and before recompute.
		main.firstpay = 30;
		main.year = 3;
		main.initData();
		recompute();
	}
}
