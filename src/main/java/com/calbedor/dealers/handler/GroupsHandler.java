/*
 * Buckets customer lists into day groups for display and offers helpers over the resulting group
 * lists. For the pending view, toUpdateTimeImStateAndGroupByCtime adds customers with unread
 * conversations, refreshes IM flags and contact times from the conversation store, sorts newest
 * first and groups by contact day; groupToCustomers flattens such groups back into one list.
 * doGroup groups contact customers under formatted date names, which searchIndexByGroupName and
 * reversePound then use. All methods are static and keep no state of their own.
 */
package com.calbedor.dealers.handler;

import android.content.Context;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.im.database.ConversationDB;
import com.calbedor.dealers.ui.tabs.customer.entity.ContactCustomer;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomersGroup;
import com.calbedor.dealers.ui.tabs.pending.entity.PendingGroup;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupsHandler {
	/**
	 * Sorts by contact time, largest first: it returns 1 when c2 is later, so c2 goes ahead.
	 * Comparing with < and > instead of subtracting the two long values keeps the int result from
	 * overflowing.
	 */
	private static Comparator<Customer> reGroupComparator = new Comparator<Customer>() {   
        public int compare(Customer c1, Customer c2) {
        	if (c2.getContacttime() > c1.getContacttime()) {
        		return 1;
        	} else if (c2.getContacttime() < c1.getContacttime()) {
        		return -1;
        	} else {
        		return 0;
        	}
        }
    };
	
	/**
	 * Appends each customer the contact store returns for phones with unread messages, skipping
	 * any whose customer id is already in ps, so a customer found in both sources appears once;
	 * only the map's keys are used.
	 */
	private static void addContactsUnreadToPending(Context ctx, List<Customer> ps) {
		// 获得有未读信息的联系人手机号
		Map<String, Integer> phones = ConversationDB.getInstance(ctx).getPhonesOfHasUnread();
		
		List<Customer> cs = ContactDb.getInstance().getPendingCustomers(phones.keySet());
		for (Customer c : cs) {
			if (!contains(ps, c)) {
				Logger.i(GroupsHandler.class, " add:" + c.getCustomerId() + " " + c.getCustomerName());
				ps.add(c);
			}
		}
	}

	/**
	 * Matches by customer id, not object identity, and skips null entries; a null c is never
	 * reported as contained.
	 */
	private static boolean contains(List<Customer> cs, Customer c) {
		if (c == null) {
			return false;
		}
		for (Customer cus : cs) {
			if (cus != null && cus.getCustomerId() == c.getCustomerId()) {
				return true;
			}
		}
		return false;
	}
	
	public static List<Customer> groupToCustomers(List<PendingGroup> PendingGroups) {
		List<Customer> pendingCustomers = new ArrayList<Customer>();
		for (PendingGroup pendingGroup : PendingGroups) {
			pendingCustomers.addAll(pendingGroup.getPendingObjects());
		}
		return pendingCustomers;
	}
	
	/**
	 * The list is copied, so the caller's list is not extended, but the Customer objects are
	 * shared and get their IM flag and times changed in place. Unread customers are added before
	 * the refresh so they are refreshed too, and the sort follows the refresh so it sees the new
	 * times.
	 */
	public static List<PendingGroup> toUpdateTimeImStateAndGroupByCtime(Context ctx, List<Customer> cs) {
		long start = System.currentTimeMillis();
		
		List<Customer> pendingCustomers = new ArrayList<Customer>(cs);
		
		// 将本地有未读信息的联系人加入
		addContactsUnreadToPending(ctx, pendingCustomers);
		
		Map<String, Long> lastContactTimes = ConversationDB.getInstance(ctx).getLastContactTimes();
		updateImStateAndLastContactTime(pendingCustomers, lastContactTimes);
		
		Collections.sort(pendingCustomers, reGroupComparator);
        // HashMap keeps no order, so groupNames records each day on first sight; groups come out
        // in the order of their first customer after the sort, and customers keep their sorted
        // order inside a group.
        Map<Long, PendingGroup> hashMap = new HashMap<Long, PendingGroup>();
		List<Long> groupNames = new ArrayList<Long>();
		for (Customer pendingCustomer : pendingCustomers) {
			Long groupDay = pendingCustomer.getContactday();
			if(!hashMap.containsKey(groupDay)) {
				PendingGroup pendingGroup = new PendingGroup();
				pendingGroup.setGroupDay(groupDay);
				hashMap.put(groupDay,pendingGroup);
				groupNames.add(groupDay);
			}
			hashMap.get(groupDay).getPendingObjects().add(pendingCustomer);
		}
		
		List<PendingGroup> newPendingGroups = new ArrayList<PendingGroup>();
		for (Long groupName : groupNames) {
			newPendingGroups.add(hashMap.get(groupName));
		}
		long end = System.currentTimeMillis();
		Logger.i(SystemHelper.class, "reGroup use time:" + (end - start));
		return newPendingGroups;
	}

	/**
	 * Only customers whose phone has an entry in lastTs change: they are marked as having IM on
	 * the object and in the contact store, and their time moves only forward, so an earlier or
	 * equal conversation time leaves contact time and day as they were.
	 */
	private static void updateImStateAndLastContactTime(
			List<Customer> cus, Map<String, Long> lastTs) {
		for (Customer pc : cus) {
			String phone = pc.getCustomerPhone();
			Long time = lastTs.get(phone);
			if (time != null) {
				pc.setHasIM(true);
				
				ContactDb.getInstance().updateToHasIm(
						pc.getCustomerId());
				
				long pl = pc.getContacttime();
				if (time > pl) {
					pc.setContacttime(time);
					// Integer division drops the remainder, so a time of 2.5 DAY gives day 2 DAY,
					// and every time within that span maps to the same group key.
					long day = time / Constants.DAY * Constants.DAY;
					pc.setContactday(day);
				}
			}
		}
	}

	/**
	 * Keeps input order both between groups, by each day's first customer, and within them;
	 * nothing is sorted here.
	 */
	public static List<CustomersGroup> doGroup(List<ContactCustomer> customers) {
        Map<Long, CustomersGroup> hashMap = new HashMap<Long, CustomersGroup>();
		List<Long> groupNames = new ArrayList<Long>();
		for (ContactCustomer contactCustomer : customers) {
			Long groupDay = contactCustomer.getContactday();
			if(!hashMap.containsKey(groupDay)) {
				CustomersGroup pendingGroup = new CustomersGroup();
				pendingGroup.setCustomers(new ArrayList<ContactCustomer>());
				
				String gname = TimeUtil.toFormatDate(groupDay);
				pendingGroup.setGroupName(gname);
				hashMap.put(groupDay,pendingGroup);
				groupNames.add(groupDay);
			}
			hashMap.get(groupDay).getCustomers().add(contactCustomer);
		}
		
		List<CustomersGroup> newPendingGroups = new ArrayList<CustomersGroup>();
		for (Long groupName : groupNames) {
			newPendingGroups.add(hashMap.get(groupName));
		}
		
		return newPendingGroups;
	}
	
	/**
	 * Gives the flat row position of the named group when each group takes one header row plus one
	 * row per customer: with A holding 3 customers and B holding 2, key B gives 3 + 1 = 4. A
	 * missing key returns 0, the same as the first group.
	 */
	public static int searchIndexByGroupName(String key, List<CustomersGroup> groups) {
		int index = 0;
		boolean flag = false;
		for (CustomersGroup group : groups) {
			if (key.equals(group.getGroupName())) {
				flag = true;
				break;
			} else {
				index += (group.getCustomers().size() + 1);
			}
		}
		if (!flag) {
			index = 0;
		}
		return index;
	}
	/**
	 * 将#组放置到末尾
	 * @param group customer group
	 */
	public static void reversePound(List<CustomersGroup> group) {
		// Null, empty or single-group lists stay as they are; only a # group found at the front is
		// moved to the end.
		if(group == null || group.size() <= 1) {
			return;
		}
		
		if(group.get(0).getGroupName().equals("#")) {
			CustomersGroup poundGroup = group.get(0);
			group.remove(0);
			group.add(poundGroup);
		}
	}
}
