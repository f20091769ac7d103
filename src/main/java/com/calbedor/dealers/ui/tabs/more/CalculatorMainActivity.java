/*
 * Estimates the cost of buying a car from a price passed in the launching intent: purchase tax,
 * fees, compulsory and optional insurance, the down payment and monthly loan instalments. onCreate
 * reads the price, the name and the saved per-item insurance switches, then init builds three tabs
 * and runs initData followed by setInsuranceData. initData fills four-slot arrays that are indexed
 * by mCurrentIndex, and setInsuranceData turns them into the premiums and totals held in public
 * fields. The title texts restyle the header and switch tabs, and the clear text forwards to a
 * registered reset listener.
 */
package com.calbedor.dealers.ui.tabs.more;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.calbedor.dealers.util.InsuranceSp;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.framework.R;

import java.util.LinkedList;

public class CalculatorMainActivity extends TabActivity {

	/**
	 * Places the calculator can be opened from; nothing in this class reads it.
	 */
	public enum From {
		priceDetail, seriesSummary, specSummary, priceList,
		tools, subSpec
	}

	private TabHost mHost;

	private View btback;
	public TextView tvclear;
	private TextView tvall;
	private TextView tvcredit;
	private TextView tvinsurance;
	public boolean isBegin = false;
	/** 车型ID */
	public int mSpecId;
	/** 车型名称 */
	public String mSpecName = "";
	/**
	 * Car price from the "specprice" extra, 0 when the extra is absent; every rate-based amount
	 * below scales from it.
	 */
	public int mSpecPrice = 0;

	private int beginIndex = 0;
	/**
	 * Selects the column of each four-slot insurance array; only slot 3 honours the saved enable
	 * flags, which zero that item.
	 */
	public int mCurrentIndex = 3;
	/** 首付比例 (%) */
	public int firstpay = 30;
	/** 年 **/
	public int year = 3;
	/** 牌照费 */
	public int cardfee = 500;
	/** 车船税 */
	public int traveltax = -1;
	/** 交强险 */
	public int compulsory = 950;
	/** 自燃损失险 */
	public int naturalloss;
	/** 车辆损失险 */
	public int lost;
	/** 第三者责任险 */
	public int[] thirdpart;
	/** 第三者责任险 6座以上 */
	public int[] thirdpart_sixabove;
	/** 盗抢险 */
	public int rob;
	/** 购置税 */
	public int purchasetax;
	/** 玻璃损坏险 */
	public int[] glass;
	/** 车身划痕险 */
	public int[] bodyscratches;
	/** 不计免赔率 */
	public int[] nondeductible;
	/** 无过责失险 */
	public int[] nonehadliability;
	/** 乘客责任险 */
	public int[] passengerliability;
	/** 涉水檫拭险 */
	public int[] wading;
	/**
	 * Sum of the optional insurance items for the current slot, filled by setInsuranceData.
	 */
	public int businessinsuranceprice;
	/** 保险总费用 */
	public int insuranceprice;
	public int total;
	/**
	 * Purchase tax plus plate fee plus vehicle tax plus compulsory insurance.
	 */
	public int mustcost;
	public int firstpaymoney;
	public int firstpaycapital;
	private InsuranceSp insuranceSp;
	public int monthmoney;
	public int totalCredit;
	/**
	 * How much more the loan costs than paying the total outright.
	 */
	public int morepay;
	/**
	 * Per-item switches loaded from InsuranceSp in onCreate and written back by
	 * saveCustomInsuranceSp; they only take effect when mCurrentIndex is 3.
	 */
	boolean glassEnable = true;
	boolean bodyscratchesEnable = true;
	boolean thirdpartEnable = true;
	boolean lostEnable = true;
	boolean robEnable = true;
	boolean naturallossEnable = true;
	boolean nondeductibleEnable = true;
	boolean nonehadliabilityEnable = true;
	boolean passengerliabilityEnable = true;
	boolean wadingEnable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSpecPrice = getIntent().getIntExtra("specprice", 0);
		// Falls back to an empty name when the extra is missing.
		mSpecName = getIntent().getStringExtra("specname") == null ? "" : getIntent().getStringExtra("specname");
		insuranceSp = new InsuranceSp(this);
		glassEnable = insuranceSp.isGlassEnable();
		bodyscratchesEnable = insuranceSp.isBodyscratchesEnable();
		thirdpartEnable = insuranceSp.isThirdpartEnable();
		lostEnable = insuranceSp.isLostEnable();
		robEnable = insuranceSp.isRobEnable();
		naturallossEnable = insuranceSp.isNaturallossEnable();
		nondeductibleEnable = insuranceSp.isNondeductibleEnable();
		nonehadliabilityEnable = insuranceSp.isNonehadliabilityEnable();
		passengerliabilityEnable = insuranceSp.isPassengerliabilityEnable();
		wadingEnable = insuranceSp.isWadingEnable();
		// The flags are read before init runs, because init computes the figures that depend on
		// them.
		setContentView(R.layout.more_calculatormain_activity);
		init();
	}

	private void init() {
		tvclear = (TextView) findViewById(R.id.tvclear);
		tvclear.setOnClickListener(onClick);

		btback = findViewById(R.id.btnback);
		btback.setOnClickListener(onClick);

		tvall = (TextView) findViewById(R.id.tvall);
		tvall.setOnClickListener(onClick);
		tvcredit = (TextView) findViewById(R.id.tvcredit);
		tvcredit.setOnClickListener(onClick);
		tvinsurance = (TextView) findViewById(R.id.tvinsurance);
		tvinsurance.setOnClickListener(onClick);

		// Each tab hosts its own activity and is tagged, so ChangeScreen can switch tabs by name.
		mHost = this.getTabHost();
		mHost.addTab(buildTabSpec("all", 0, R.drawable.btn_back, new Intent().setClass(this, CalculatorAllActivity.class)));
		mHost.addTab(buildTabSpec("credit", 0, R.drawable.btn_back, new Intent().setClass(this, CalculatorCreditActivity.class)));
		mHost.addTab(
				buildTabSpec("insurance", 0, R.drawable.btn_back, new Intent().setClass(this, CalculatorInsuranceActivity.class)));

		mHost.setCurrentTab(beginIndex);
		if (beginIndex == 1) {
			initSecondTitleBg();
		}

		// Order matters: initData allocates the arrays that setInsuranceData indexes and writes
		// into.
		initData();
		setInsuranceData();
		// Clearing is only forwarded once a positive price was supplied.
		if (mSpecPrice > 0) {
			isBegin = true;
		}
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, Intent intent) {
		return mHost.newTabSpec(tag).setIndicator("", getResources().getDrawable(resIcon)).setContent(intent);
	}

	public void initData() {
		// Removes the 17% included in the price and takes 10%, rounded: a price of 117000 gives
		// 100000 * 0.1 = 10000.
		purchasetax = (int) ((mSpecPrice / 1.17) * 0.1 + 0.5);
		cardfee = 500;
		// Prorates a yearly 420 by the month count from SystemHelper, so 6 months yields 210.
		traveltax = (int) (420 * (SystemHelper.getEffectiveMonth() / 12f) + 0.5);
		compulsory = 950;
		naturalloss = getNaturalloss();

		glass = new int[] { initGlass(true), 0, initGlass(true), initGlass(true) };
		thirdpart = new int[] { 746, 516, 924, 924 };
		thirdpart_sixabove = new int[] { 674, 478, 821, 821 };

		// Scratch cover is tiered by price: below 300000 it costs 400, up to 500000 it costs 585,
		// and up to 99999999 it costs 850.
		if (mSpecPrice >= 0 && mSpecPrice < 300000) {
			bodyscratches = new int[] { 400, 400, 400, 400 };
		} else if (mSpecPrice >= 300000 && mSpecPrice <= 500000) {
			bodyscratches = new int[] { 585, 585, 585, 585 };
		} else if (mSpecPrice > 500000 && mSpecPrice <= 99999999) {
			bodyscratches = new int[] { 850, 850, 850, 850 };
		}
		// Wading cover is 0.075% of the price in slots 2 and 3 only, so a price of 200000 gives
		// 150.
		wading = new int[] { 0, 0, (int) (mSpecPrice * 0.00075 + 0.5), (int) (mSpecPrice * 0.00075 + 0.5) };
		nondeductible = new int[] { 0, 0, 0, 0 };
	}

	private int getNaturalloss() {
		// Returns 0.15% of the price (300 for a price of 200000), unless slot 3 is selected and
		// this item is switched off.
		return mCurrentIndex == 3 && !naturallossEnable ? 0 : (int) (mSpecPrice * 0.0015 + 0.5);
	}

	public void setInsuranceData() {
		passengerliability = new int[] { 50, 0, 250, 250 };
		// Slot 3 is the only one a disabled flag zeroes; the other slots keep their fixed values.
		if (!passengerliabilityEnable) {
			passengerliability[3] = 0;
		}
		purchasetax = (int) ((mSpecPrice / 1.17) * 0.1 + 0.5);
		naturalloss = getNaturalloss();
		wading = new int[] { 0, 0, (int) (mSpecPrice * 0.00075 + 0.5), (int) (mSpecPrice * 0.00075 + 0.5) };
		if (!wadingEnable) {
			wading[3] = 0;
		}
		// The compulsory premium picks the formulas. 1100 uses the six-seats-and-up third-party
		// table and the higher loss and theft bases, 950 uses the standard ones, and any other
		// value skips the switch and leaves the previous business total in place.
		switch (compulsory) {
		case 1100:
			nonehadliability = new int[] { (int) (getThirdpartSixabove() * 0.2 + 0.5), 0,
					(int) (getThirdpartSixabove() * 0.2 + 0.5), (int) (getThirdpartSixabove() * 0.2 + 0.5) };
			if (!nonehadliabilityEnable)
				nonehadliability[3] = 0;
			lost = getLostMoney();
			rob = getRobMoney();
			// The deductible waiver is 20% of the loss, third-party, theft, passenger and wading
			// premiums for the current slot, stored in slots 2 and 3.
			nondeductible[3] = nondeductible[2] = (int) ((lost + getThirdpartSixabove() + rob + passengerliability[mCurrentIndex]
					+ wading[mCurrentIndex]) * 0.2 + 0.5);
			if (!nondeductibleEnable)
				nondeductible[3] = 0;
			businessinsuranceprice = getThirdpartSixabove() + lost + rob + getGlass() + naturalloss + nondeductible[mCurrentIndex]
					+ nonehadliability[mCurrentIndex] + passengerliability[mCurrentIndex] + getBodyscratches()
					+ wading[mCurrentIndex];
			break;
		case 950:
			nonehadliability = new int[] { (int) (getThirdpart() * 0.2 + 0.5), 0, (int) (getThirdpart() * 0.2 + 0.5),
					(int) (getThirdpart() * 0.2 + 0.5) };
			if (!nonehadliabilityEnable)
				nonehadliability[3] = 0;
			lost = getLostMoney();
			rob = getRobMoney();
			nondeductible[3] = nondeductible[2] = (int) ((lost + getThirdpart() + rob + passengerliability[mCurrentIndex]
					+ wading[mCurrentIndex]) * 0.2 + 0.5);
			if (!nondeductibleEnable)
				nondeductible[3] = 0;
			businessinsuranceprice = getThirdpart() + lost + rob + getGlass() + naturalloss + nondeductible[mCurrentIndex]
					+ nonehadliability[mCurrentIndex] + passengerliability[mCurrentIndex] + getBodyscratches()
					+ wading[mCurrentIndex];
			break;
		}

		// Worked example: a price of 200000 with firstpay 30 gives a down capital of 60000. The
		// down payment adds the fees and business insurance to that, and totalCredit adds every
		// monthly instalment over year * 12 months.
		mustcost = purchasetax + cardfee + traveltax + compulsory;
		total = mustcost + businessinsuranceprice + mSpecPrice;
		firstpaycapital = (int) (mSpecPrice * ((double) firstpay / 100) + 0.5);
		firstpaymoney = firstpaycapital + mustcost + businessinsuranceprice;
		monthmoney = getMonthMoney();
		totalCredit = firstpaymoney + monthmoney * year * 12;
		morepay = totalCredit - total;
		insuranceprice = compulsory + businessinsuranceprice;

	}

	/**
	 * These getters share one rule: slot 3 with the item disabled yields 0; otherwise they return
	 * the array entry for the current slot.
	 */
	int getBodyscratches() {
		return mCurrentIndex == 3 && !bodyscratchesEnable ? 0 : bodyscratches[mCurrentIndex];
	}

	int getGlass() {
		return mCurrentIndex == 3 && !glassEnable ? 0 : glass[mCurrentIndex];
	}

	int getThirdpartSixabove() {
		return mCurrentIndex == 3 && !thirdpartEnable ? 0 : thirdpart_sixabove[mCurrentIndex];
	}

	int getThirdpart() {
		return mCurrentIndex == 3 && !thirdpartEnable ? 0 : thirdpart[mCurrentIndex];
	}

	/**
	 * Resets all three title tabs to the unselected look; callers then highlight the chosen one.
	 */
	private void initSecondTitleBg() {
		Resources rs = getResources();
		tvall.setTextColor(rs.getColor(R.color.blue_txt));
		tvcredit.setTextColor(rs.getColor(R.color.blue_txt));
		tvinsurance.setTextColor(rs.getColor(R.color.blue_txt));

		tvall.setBackgroundDrawable(rs.getDrawable(R.drawable.bt_snav_normal));
		tvcredit.setBackgroundDrawable(rs.getDrawable(R.drawable.bt_snav_normal));
		tvinsurance.setBackgroundDrawable(rs.getDrawable(R.drawable.bt_snav_normal));
	}

	/**
	 * Positions other than 0 to 2 leave the current tab unchanged.
	 */
	private void ChangeScreen(int position) {
		switch (position) {
		case 0:
			mHost.setCurrentTabByTag("all");
			break;
		case 1:
			mHost.setCurrentTabByTag("credit");
			break;
		case 2:
			mHost.setCurrentTabByTag("insurance");
			break;
		}

	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnback:
				// Hides the soft keyboard before closing.
				InputMethodManager imm = (InputMethodManager) CalculatorMainActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
				break;
			case R.id.tvclear:
				// Needs both a positive price (isBegin) and a registered listener; otherwise the
				// tap does nothing.
				if (isBegin) {
					if (resetOnClickListener != null) {
						resetOnClickListener.onClick();
					}
				}
				break;
			case R.id.tvall:
				initSecondTitleBg();
				tvall.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_snav_press));
				tvall.setTextColor(getResources().getColor(R.color.white));
				ChangeScreen(0);
				break;
			case R.id.tvcredit:
				initSecondTitleBg();
				tvcredit.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_snav_press));
				tvcredit.setTextColor(getResources().getColor(R.color.white));
				ChangeScreen(1);
				break;
			case R.id.tvinsurance:
				initSecondTitleBg();
				tvinsurance.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_snav_press));
				tvinsurance.setTextColor(getResources().getColor(R.color.white));
				ChangeScreen(2);
				break;
			}

		}
	};

	private int getMonthMoney() {
		LinkedList<Float> list = new LinkedList<Float>();
		list.add(0.0656f);
		list.add(0.0665f);
		list.add(0.0665f);
		list.add(0.069f);
		list.add(0.069f);
		// Annual rates are indexed by loan years minus one, so year must be 1 to 5 or get throws;
		// the annual rate is split evenly over 12 months.
		float monthrate = list.get(year - 1) / 12;

		// Standard annuity payment on the financed part: 140000 over 3 years at 6.65% a year comes
		// to about 4300 a month.
		return (int) ((mSpecPrice - firstpaycapital) * (monthrate * Math.pow(1 + monthrate, year * 12))
				/ (Math.pow(1 + monthrate, year * 12) - 1) + 0.5);
	}

	private int getLostMoney() {
		// Vehicle loss is 1.088% of the price plus a base of 550 (compulsory 1100) or 459, so a
		// price of 200000 gives 2176 + 459 = 2635.
		return mCurrentIndex == 3 && !lostEnable ? 0 : compulsory == 1100 ? (int) (0.01088 * mSpecPrice + 0.5) + 550
				: (int) (0.01088 * mSpecPrice + 0.5) + 459;
	}

	private int getRobMoney() {
		// Theft cover is 0.374% of the price plus 119 for compulsory 1100, otherwise 0.4505% plus
		// 102, so a price of 200000 gives 901 + 102 = 1003.
		return mCurrentIndex == 3 && !robEnable ? 0 : compulsory == 1100 ? (int) (0.00374 * mSpecPrice + 0.5) + 119
				: (int) (0.004505 * mSpecPrice + 0.5) + 102;
	}

	/**
	 * true uses 0.15% of the price and false uses 0.25%; initData always passes true.
	 */
	int initGlass(boolean isMadeInChina) {
		return isMadeInChina ? (int) (mSpecPrice * 0.0015 + 0.5) : (int) (mSpecPrice * 0.0025 + 0.5);
	}

	/**
	 * Persists the current switches so the next onCreate restores them.
	 */
	public void saveCustomInsuranceSp() {
		insuranceSp.setGlassEnable(glassEnable);
		insuranceSp.setBodyscratchesEnable(bodyscratchesEnable);
		insuranceSp.setThirdpartEnable(thirdpartEnable);
		insuranceSp.setLostEnable(lostEnable);
		insuranceSp.setRobEnable(robEnable);
		insuranceSp.setNaturallossEnable(naturallossEnable);
		insuranceSp.setNondeductibleEnable(nondeductibleEnable);
		insuranceSp.setNonehadliabilityEnable(nonehadliabilityEnable);
		insuranceSp.setPassengerliabilityEnable(passengerliabilityEnable);
		insuranceSp.setWadingEnable(wadingEnable);
	}

	public ResetOnClickListener resetOnClickListener;

	public interface ResetOnClickListener {
		public void onClick();
	}

	/**
	 * The stored callback is run by the clear tap; passing null disables it.
	 */
	public void setResetOnClickListener(ResetOnClickListener resetOnClickListener) {
		this.resetOnClickListener = resetOnClickListener;
	}

}
