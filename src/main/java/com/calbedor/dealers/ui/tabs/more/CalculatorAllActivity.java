package com.calbedor.dealers.ui.tabs.more;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.widget.TextChangedListener;
import com.calbedor.framework.R;

/**
 * Full purchase tab of the calculator: the car price, the mandatory costs (purchase tax, licence
 * fee, vehicle tax, compulsory insurance) and the commercial insurance rows of the insurance tab.
 * Nothing is shown but the price input until a price is entered.
 */
public class CalculatorAllActivity extends CalculatorInsuranceActivity {

	private View chooselayout;
	private View resultlayout;
	private EditText etspecprice;
	private EditText etresultspecprice;
	private EditText etcardfee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chooselayout = findViewById(R.id.chooselayout);
		resultlayout = findViewById(R.id.resultlayout);
		etspecprice = (EditText) findViewById(R.id.etspecprice);
		etresultspecprice = (EditText) findViewById(R.id.etresultspecprice);
		etcardfee = (EditText) findViewById(R.id.etcardfee);
		listen(new int[] { R.id.begincalculator, R.id.tvtraveltaxrightgo });
		etresultspecprice.addTextChangedListener(new TextChangedListener() {

			@Override
			public void afterTextChanged(Editable s) {
				int price = StringHelper.getInt(s.toString(), 0);
				if (price > 0 && price != main.mSpecPrice) {
					setPrice(price);
				}
			}
		});
		etcardfee.addTextChangedListener(new TextChangedListener() {

			@Override
			public void afterTextChanged(Editable s) {
				int fee = StringHelper.getInt(s.toString(), 0);
				if (fee != main.cardfee) {
					main.cardfee = fee;
					recompute();
				}
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.more_calculatorall_activity;
	}

	@Override
	protected void refresh() {
		super.refresh();
		chooselayout.setVisibility(main.isBegin ? View.GONE : View.VISIBLE);
		resultlayout.setVisibility(main.isBegin ? View.VISIBLE : View.GONE);
		show(R.id.tvtotalprice, main.total);
		show(R.id.tvmustcostprice, main.mustcost);
		show(R.id.tvpurchasetax, main.purchasetax);
		show(R.id.tvtraveltax, main.traveltax);
		show(R.id.tvcompulsory, main.compulsory);
		// Only when it differs, so that a number being typed is left as it is.
		if (StringHelper.getInt(etresultspecprice.getText().toString(), 0) != main.mSpecPrice) {
			etresultspecprice.setText(String.valueOf(main.mSpecPrice));
		}
		if (StringHelper.getInt(etcardfee.getText().toString(), 0) != main.cardfee) {
			etcardfee.setText(String.valueOf(main.cardfee));
		}
	}

	/**
	 * A new price resets the costs that depend on it (initData).
	 */
	private void setPrice(int price) {
		main.mSpecPrice = price;
		main.initData();
		recompute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.begincalculator:
			int price = StringHelper.getInt(etspecprice.getText().toString(), 0);
			if (price > 0) {
				main.isBegin = true;
				setPrice(price);
			}
			break;
		case R.id.tvtraveltaxrightgo:
			new CalculatorOptions(Constants.TravelTaxJson).show(this, new CalculatorOptions.OnOptionListener() {

				@Override
				public void onOption(int index, int value) {
					// A yearly tax, paid for the months left in the year, as in initData.
					main.traveltax = (int) (value * (SystemHelper.getEffectiveMonth() / 12f) + 0.5);
					recompute();
				}
			});
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onClick() {
		etspecprice.setText("");
		super.onClick();
	}
}
