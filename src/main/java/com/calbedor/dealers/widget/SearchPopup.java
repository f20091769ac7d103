/*
 * Full-screen popup that searches customers as the user types and opens the detail screen for the
 * tapped one. Each text change queries the contact store and the pending cache, merges both into
 * mSearchResult and refreshes SearchAdapter. Each row then calls showKeywords to highlight where
 * the query matched: the phone number for digit-only input, otherwise the note name, the name, or
 * their pinyin initials or full pinyin. show() resets the field and raises the keyboard. Tapping
 * the logo or a result, or the backdrop while it is empty, hides the keyboard and dismisses the
 * popup.
 */
package com.calbedor.dealers.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivtity;
import com.calbedor.dealers.ui.tabs.customer.entity.ContactCustomer;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.util.PinyinUtil;
import com.calbedor.framework.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchPopup extends PopupWindow {

	/**
	 * Must be an Activity, since show() calls findViewById on it and the click handler calls
	 * startActivityForResult.
	 */
	private Activity mContext;
	private EditText etsearch;
	private LayoutInflater mInflater;
	private ListView listsearchresult;
	private TextView tvsearchnodata;
	private LinearLayout llsearchresult;
	private SearchAdapter mAdapter;

	/**
	 * Single result list shared by the text watcher (fills it), SearchAdapter (counts and draws
	 * it) and the item-click handler (reads it by position); it is cleared and refilled in place
	 * and never replaced.
	 */
	private List<Customer> mSearchResult = new ArrayList<Customer>();
	/**
	 * Query from the last non-empty text change; showKeywords reads it to locate the match in each
	 * row, so it must be set before the adapter redraws.
	 */
	private String keywords;

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException
	 * here.
	 */
	public SearchPopup(Context act) {
		super(act);
		mContext = (Activity) act;
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(mContext);
		View v = mInflater.inflate(R.layout.widget_search_view, null);
		etsearch = (EditText) v.findViewById(R.id.etsearch);
		listsearchresult = (ListView) v.findViewById(R.id.listsearchresult);
		tvsearchnodata = (TextView) v.findViewById(R.id.tvsearchnodata);
		tvsearchnodata.setVisibility(View.INVISIBLE);
		llsearchresult = (LinearLayout) v.findViewById(R.id.llsearchresult);

		// Inside this listener v is the clicked logo view, so its window token is used to hide the
		// keyboard before dismissing.
		v.findViewById(R.id.smalllogo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(),
								InputMethodManager.HIDE_IMPLICIT_ONLY);
						dismiss();
					}
				});

		mAdapter = new SearchAdapter();

		etsearch.addTextChangedListener(new TextChangedListener() {

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text runs both fuzzy queries; an empty field, including the reset
				// done by show(), only clears the list.
				if (s.length() >= 1) {
					llsearchresult.setBackgroundColor(mContext.getResources()
							.getColor(R.color.white_bg));
					tvsearchnodata.setVisibility(View.INVISIBLE);
					mSearchResult.clear();
					keywords = s.toString();
					mSearchResult.addAll(ContactDb.getInstance().fuzzyQuery(
							keywords));

					// Contact results come first. Pending records are appended only when their
					// customer id is not already listed.
					List<Customer> pendings = PendingCacheDB.getInstance()
							.fuzzyQuery(keywords);
					for (Customer c : pendings) {
						boolean listed = false;
						for (Customer r : mSearchResult) {
							listed = listed || r.getCustomerId() == c.getCustomerId();
						}
						if (!listed) {
							mSearchResult.add(c);
						}
					}

					// getCount reads mSearchResult directly, so this sees the merged list before
					// notifyDataSetChanged; zero matches shows the no-data text.
					if (mAdapter.getCount() < 1) {
						tvsearchnodata.setVisibility(View.VISIBLE);
					}
					mAdapter.notifyDataSetChanged();

				} else {
					llsearchresult.setBackgroundColor(mContext.getResources()
							.getColor(R.color.searchbg));
					mSearchResult.clear();
					tvsearchnodata.setVisibility(View.INVISIBLE);
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		listsearchresult.setAdapter(mAdapter);
		listsearchresult
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// v here is the popup's content view from init, not the clicked row,
						// because the row parameter is named view.
						InputMethodManager imm = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(),
								InputMethodManager.HIDE_IMPLICIT_ONLY);
						Intent intent = new Intent();
						intent.setClass(mContext, CustomerDetailActivtity.class);
						intent.putExtra("_Customer",
								(Serializable) mSearchResult.get(position));
						// IsPending is true for any entry that is not a ContactCustomer instance,
						// and the detail screen receives it alongside the serialized customer.
						intent.putExtra("IsPending", !(mSearchResult.get(position) instanceof ContactCustomer));
						// The popup has no result callback of its own, so the result goes to the
						// hosting activity's onActivityResult under this request code.
						mContext.startActivityForResult(intent, 0xABCD);
						dismiss();
					}
				});

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(v);
		setOutsideTouchable(true);
		setFocusable(true);
		// PopupWindow relies on a non-null background to handle outside touches and the back key
		// on older platform releases; an empty BitmapDrawable supplies one.
		setBackgroundDrawable(new BitmapDrawable());
		// Lets the soft keyboard open over the popup so the search field can be typed into.
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Backdrop taps close the popup only when the list is empty and no no-data message
				// shows, which happens only while the field is empty; with results or a no-match
				// message the tap is ignored.
				if (mAdapter.getCount() < 1
						&& tvsearchnodata.getVisibility() != View.VISIBLE) {
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY);
					dismiss();
				}
			}
		});
	}

	/**
	 * Each show returns the popup to its empty state: setText("") fires the text watcher's empty
	 * branch, which clears the previous results.
	 */
	public void show() {
		llsearchresult.setBackgroundColor(mContext.getResources().getColor(
				R.color.searchbg));
		etsearch.setText("");
		etsearch.requestFocus();
		// Centred over the activity's content view; width and height were set to MATCH_PARENT in
		// init.
		showAtLocation((View) mContext.findViewById(android.R.id.content),
				Gravity.CENTER, 0, 0);

		// The keyboard request is posted 100 ms later so that it runs after showAtLocation has put
		// the popup on screen and the field holds focus.
		etsearch.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(etsearch, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 100);
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private class ItemHolder {
		RemoteImageView imgPhoto;
		TextView tvcustomername;
		TextView tvcustomerstate;
		TextView tvSpec;
		TextView tvnotename;
		ImageView ivimportant;
	}

	private class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSearchResult.size();
		}

		/**
		 * getItem and getItemId return fixed values; the click handler reads mSearchResult by
		 * position instead of using them.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ItemHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.widget_search_result_item, parent, false);
				holder = new ItemHolder();
				holder.imgPhoto = (RemoteImageView) convertView
						.findViewById(R.id.imgphoto);
				holder.tvcustomername = (TextView) convertView
						.findViewById(R.id.tvcustomername);
				holder.tvcustomerstate = (TextView) convertView
						.findViewById(R.id.tvcustomerstate);
				holder.tvSpec = (TextView) convertView
						.findViewById(R.id.tvspec);
				holder.tvnotename = (TextView) convertView
						.findViewById(R.id.tvnotename);
				holder.ivimportant = (ImageView) convertView
						.findViewById(R.id.ivimportant);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			Customer customer = mSearchResult.get(position);
			// Resets to the placeholder before the new photo URL is handed over, so a recycled
			// row's previous image is replaced first.
			holder.imgPhoto.setImageResource(R.drawable.people);
			holder.imgPhoto.setTag(customer.getCustomerPhoto());
			holder.imgPhoto.setImageUrl(customer.getCustomerPhoto());
			// A null answer from isImportantCustomer counts as not important, so the marker stays
			// hidden.
			Boolean vip = ContactDb.getInstance().isImportantCustomer(
					customer.getCustomerId());
			holder.ivimportant.setVisibility((vip == null || !vip) ? View.GONE
					: View.VISIBLE);
			showKeywords(holder, customer);

			holder.tvcustomerstate.setText(customer.getIntention());
			holder.tvSpec.setText(customer.getSpec());

			return convertView;
		}

	}

	/**
	 * Tries the rules in a fixed order and returns after the first match: digit-only keywords
	 * highlight the phone line. Otherwise, when a note name exists, the note name, its pinyin
	 * initials and its full pinyin are tried, then the customer name, its initials and its full
	 * pinyin.
	 */
	private void showKeywords(ItemHolder holder, Customer customer) {
		if (TextUtils.isDigitsOnly(keywords)) {
			holder.tvcustomername
					.setText(isTextValid(customer.getCustomerNoteName()) ? customer
							.getCustomerNoteName() : customer.getCustomerName());
			// The highlight range is taken from the labelled phone string itself, so the offsets
			// already include the label prefix.
			String phone = "手机号： " + customer.getCustomerPhone();
			int start = phone.indexOf(keywords);
			int end = start + keywords.length();

			SpannableString sp = new SpannableString(phone);
			sp.setSpan(new ForegroundColorSpan(mContext.getResources()
					.getColor(R.color.baseblue)), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvnotename.setText(sp);
			return;
		}

		if (isTextValid(customer.getCustomerNoteName())) {
			if (customer.getCustomerNoteName().contains(keywords)) {
				int start = customer.getCustomerNoteName().indexOf(keywords);
				int end = start + keywords.length();
				matchNoteName(holder, customer, start, end);
				return;
			}

			// Initials are compared in upper case, and the index into the initials is used
			// directly as a character index in the note name, one letter per character.
			if (customer.getNotepinyinad().contains(keywords.toUpperCase())) {
				int start = customer.getNotepinyinad().indexOf(
						keywords.toUpperCase());
				int end = start + keywords.length();
				matchNoteName(holder, customer, start, end);
				return;
			}

			if (customer.getNotepinyinall().contains(keywords.toUpperCase())) {
				String name = customer.getCustomerNoteName();
				int start = customer.getNotepinyinall().indexOf(
						keywords.toUpperCase());
				// end is inclusive here (hence the -1), unlike the other branches; realEnd++ below
				// turns the mapped result into an exclusive character index.
				int end = start + keywords.length() - 1;

				ArrayList<String> pinyins = new ArrayList<String>();
				for (int i = 0; i < name.length(); i++) {
					String pinyin = PinyinUtil.toPinyinAll(name.charAt(i));
					pinyins.add(pinyin);
				}

				// map the match range in the full pinyin back to character positions
				int realStart = -1, realEnd = -1;
				int count = 0;
				// Each character's pinyin length is added to count, so count-1 is the last pinyin
				// index covered by character j. Example: two characters with pinyin lengths 5 and
				// 3 and a 3-letter query at start 5, end 7; j=0 gives 4, below 5; j=1 gives 7,
				// setting realStart=1 and realEnd=1. realEnd++ then makes the span [1,2), the
				// second character.
				for (int j = 0; j < pinyins.size(); j++) {
					String pinyin = pinyins.get(j);
					count = count + pinyin.length();
					if (realStart < 0 && count - 1 >= start) {
						realStart = j;
					}
					if (realStart >= 0 && count - 1 >= end) {
						realEnd = j;
						break;
					}
				}
				realEnd++;

				matchNoteName(holder, customer, realStart, realEnd);
				return;
			}
		}

		// The name rules run when there is no note name, or when neither the note name nor its
		// pinyin contains the keywords.
		if (customer.getCustomerName().contains(keywords)) {
			int start = customer.getCustomerName().indexOf(keywords);
			int end = start + keywords.length();
			matchName(holder, customer, start, end);
			return;
		}

		if (customer.getPinyinad().contains(keywords.toUpperCase())) {
			int start = customer.getPinyinad().indexOf(keywords.toUpperCase());
			int end = start + keywords.length();
			matchName(holder, customer, start, end);
			return;
		}

		if (customer.getPinyinall().contains(keywords.toUpperCase())) {
			String name = customer.getCustomerName();
			int start = customer.getPinyinall().indexOf(keywords.toUpperCase());
			int end = start + keywords.length() - 1;

			ArrayList<String> pinyins = new ArrayList<String>();
			for (int i = 0; i < name.length(); i++) {
				String pinyin = PinyinUtil.toPinyinAll(name.charAt(i));
				pinyins.add(pinyin);
			}

			// map the match range in the full pinyin back to character positions
			int realStart = -1, realEnd = -1;
			int count = 0;
			// Same pinyin-to-character mapping as for the note name above, applied to the customer
			// name.
			for (int j = 0; j < pinyins.size(); j++) {
				String pinyin = pinyins.get(j);
				count = count + pinyin.length();
				if (realStart < 0 && count - 1 >= start) {
					realStart = j;
				}
				if (realStart >= 0 && count - 1 >= end) {
					realEnd = j;
					break;
				}
			}
			realEnd++;

			matchName(holder, customer, realStart, realEnd);
			return;
		}
	}

	/**
	 * Null or empty counts as invalid.
	 */
	private boolean isTextValid(String str) {
		return (str != null && str.length() > 0);
	}

	/**
	 * With a note name, the title shows the note name unhighlighted and the real name appears in
	 * parentheses on the second line, so the range shifts by one for the opening bracket; a match
	 * at [0,2) in the name becomes [1,3) in the bracketed text.
	 */
	private void matchName(ItemHolder holder, Customer customer, int start,
			int end) {
		String name = customer.getCustomerName();

		if (isTextValid(customer.getCustomerNoteName())) {
			SpannableString sp = new SpannableString("(" + name + ")");
			sp.setSpan(new ForegroundColorSpan(mContext.getResources()
					.getColor(R.color.baseblue)), start + 1, end + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.tvcustomername.setText(customer.getCustomerNoteName());
			holder.tvnotename.setText(sp);
		} else {
			SpannableString sp = new SpannableString(name);
			sp.setSpan(new ForegroundColorSpan(mContext.getResources()
					.getColor(R.color.baseblue)), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvcustomername.setText(sp);
			holder.tvnotename.setText("");
		}
	}

	/**
	 * Highlights the range within the note name on the title line and shows the real name,
	 * unhighlighted, in parentheses below.
	 */
	private void matchNoteName(ItemHolder holder, Customer customer, int start,
			int end) {
		String notename = customer.getCustomerNoteName();

		SpannableString sp = new SpannableString(notename);
		sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
				R.color.baseblue)), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.tvcustomername.setText(sp);
		holder.tvnotename.setText("(" + customer.getCustomerName() + ")");
	}
}
