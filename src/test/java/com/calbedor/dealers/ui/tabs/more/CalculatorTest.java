package com.calbedor.dealers.ui.tabs.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The purchase calculator: a price typed on the full tab gives the total, the loan tab the
 * payments, and an insurance turned off leaves the totals and is still off when reopened.
 * Robolectric's TabHost starts no tab activities, so the test starts each tab in the host and
 * pauses the one it leaves, as the host's LocalActivityManager does.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	private static <T extends Activity> ActivityController<T> tab(CalculatorMainActivity main, Class<T> c) {
		ActivityController<T> tab = Robolectric.buildActivity(c);
		shadowOf(tab.get()).setParent(main);
		return tab.setup();
	}

	private static String text(Activity tab, int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	private static ActivityController<CalculatorAllActivity> openWithPrice(String price) {
		CalculatorMainActivity main = Robolectric.buildActivity(CalculatorMainActivity.class).setup().get();
		ActivityController<CalculatorAllActivity> all = tab(main, CalculatorAllActivity.class);
		((EditText) all.get().findViewById(R.id.etspecprice)).setText(price);
		all.get().findViewById(R.id.begincalculator).performClick();
		return all;
	}

	@Test
	public void priceGivesTotalLoanAndInsurance() {
		// The vehicle tax is 420 a year, for the months left: 35 a month.
		int traveltax = 35 * SystemHelper.getEffectiveMonth();
		ActivityController<CalculatorAllActivity> allTab = openWithPrice("200000");
		CalculatorAllActivity all = allTab.get();
		CalculatorMainActivity main = (CalculatorMainActivity) all.getParent();
		// price + purchase tax 17094 + licence 500 + compulsory 950 + commercial 7139
		assertEquals(String.valueOf(225683 + traveltax), text(all, R.id.tvtotalprice));
		assertEquals("7139", text(all, R.id.tvbusinessinsuranceprice));

		allTab.pause();
		ActivityController<CalculatorCreditActivity> creditTab = tab(main, CalculatorCreditActivity.class);
		CalculatorCreditActivity credit = creditTab.get();
		// 30% down with the costs, the rest over 3 years
		assertEquals(String.valueOf(85683 + traveltax), text(credit, R.id.tvdownpamentprice));
		assertEquals("4300", text(credit, R.id.tvmonthprice));
		credit.findViewById(R.id.radio_year5).performClick();
		assertEquals("2766", text(credit, R.id.tvmonthprice));

		creditTab.pause();
		CalculatorInsuranceActivity insurance = tab(main, CalculatorInsuranceActivity.class).get();
		assertEquals("8089", text(insurance, R.id.tvtotalpricediscount));
		insurance.findViewById(R.id.offbglass).performClick();
		assertEquals(String.valueOf(8089 - 300), text(insurance, R.id.tvtotalpricediscount));

		all = openWithPrice("200000").get();
		assertFalse(((CheckBox) all.findViewById(R.id.offbglass)).isChecked());
		assertEquals(String.valueOf(225683 - 300 + traveltax), text(all, R.id.tvtotalprice));
	}
}
