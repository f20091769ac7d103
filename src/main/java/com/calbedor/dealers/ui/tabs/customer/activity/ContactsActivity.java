/*
 * Lets the user pick a customer from a grouped contact list and hands the customer back to the
 * caller. onCreate loads the groups from ContactDb into the adapter, binds the adapter to a
 * pinned-header list, and wires a letter sidebar that jumps to the matching group. Tapping a row
 * returns the customer under the "_Customer" extra with RESULT_OK. The back button and the
 * hardware back key both finish with RESULT_CANCELED.
 */
package com.calbedor.dealers.ui.tabs.customer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.handler.GroupsHandler;
import com.calbedor.dealers.thirdlib.pinnedheaderlistview.PinnedHeaderListView;
import com.calbedor.dealers.ui.tabs.customer.adapter.ContactsAdapter;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomersGroup;
import com.calbedor.dealers.widget.MyLetterListView;
import com.calbedor.framework.R;

import java.util.List;

public class ContactsActivity extends Activity {

	private ContactsAdapter contactsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calendar_contacts_activtiy);
		contactsAdapter = new ContactsAdapter(this);

		loadContacts();

		final PinnedHeaderListView listview = (PinnedHeaderListView) findViewById(R.id.lvcustomer);

		listview.setAdapter(contactsAdapter);
		listview.setOnItemClickListener(itemClick);

		MyLetterListView letterListView = (MyLetterListView) findViewById(R.id.letter_listview);
		letterListView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Maps the touched letter to a list position through the adapter's current groups,
				// so the jump follows whatever loadContacts last set.
				int position = GroupsHandler.searchIndexByGroupName(s,
						contactsAdapter.getList());
				listview.setSelection(position);
			}
		});

		findViewById(R.id.btnback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is consumed here (the method returns true), so the cancel result is set before
		// finishing; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void loadContacts() {
		List<CustomersGroup> groups = ContactDb.getInstance().getContact();
		contactsAdapter.setList(groups);
		contactsAdapter.notifyDataSetChanged();
	}

	private PinnedHeaderListView.OnItemClickListener itemClick = new PinnedHeaderListView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int section,
				int position, long id) {

			Intent intent = new Intent();
			// section picks the group and position picks the row inside it; the adapter resolves
			// that pair to the customer object put in the result.
			intent.putExtra("_Customer",
					contactsAdapter.getCustomer(section, position));
			setResult(RESULT_OK, intent);

			finish();
		}
	};
}
