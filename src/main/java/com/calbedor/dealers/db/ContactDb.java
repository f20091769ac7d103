/*
 * Stores and queries the locally cached customer contacts in the contact table, with rows keyed by
 * the cid column. One lazily created instance is shared, and every instance method is synchronized
 * on it; each fetches the database through getDatabase and calls close before its normal return.
 * Rows become ContactCustomer objects in cursorToCustomer and are built from them in
 * getCustomerContentValues, so the two must name the same columns. The phone-attribute, note-name,
 * photo and intention updates return -1 when they decide to skip the write, and otherwise return
 * the number of rows updated.
 */
package com.calbedor.dealers.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calbedor.dealers.handler.GroupsHandler;
import com.calbedor.dealers.ui.tabs.customer.entity.ContactCustomer;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomersGroup;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.PinyinUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ContactDb extends MyDadabase {
	
	/**
	 * Used only by some of the query strings; the rest name contact directly, so a table rename
	 * has to touch both.
	 */
	private final String TABLE = "contact";
	private static ContactDb instance;

	/**
	 * Synchronized on the class so that two first callers cannot each create an instance.
	 */
	public synchronized static ContactDb getInstance(){
		if( instance == null){
			instance = new ContactDb();
		}
		
		return instance;
	}
	
	
	private ContactDb(){
		
	}
	
	/**
	 * Runs one query per phone and adds every matching row, so one phone with two rows gives two
	 * customers and a phone with no row gives none. The result can therefore be longer or shorter
	 * than the set, and an empty set gives an empty list.
	 */
	public synchronized List<Customer> getPendingCustomers( Set<String> phones){
		
		List<Customer> pendings = new ArrayList<Customer>();
		
		SQLiteDatabase db = getDatabase();
		for(String phone : phones){
			Cursor cursor = db.rawQuery("select * from "+TABLE+" where phone = ?",new String[]{phone});
			while(cursor.moveToNext()){
			    Customer customer = cursorToCustomer(cursor);					
				pendings.add(customer);	
			}
			cursor.close();
		}
		close();
		
		return pendings;
	}
	
	/**
	 * Reads only the first matching row and returns an empty string when no row has this phone.
	 */
	public synchronized String getNoteName(String phone){
		String notename = "";
		
		Cursor cursor = getDatabase().rawQuery("select notename from "+TABLE+" where phone = ?", new String[]{phone});
		if( cursor.moveToNext()){
			notename = cursor.getString(cursor.getColumnIndex("notename"));
		}
		cursor.close();
		
		close();
		return notename;
	}
	
	/**
	 * Walks every row with this cid and keeps the last one, returning null when there is none.
	 */
	public synchronized ContactCustomer getCustomerById(int cid){
		ContactCustomer customer = null;
		
		Cursor cursor = getDatabase().rawQuery("select * from " + TABLE+" where cid = ?", new String[]{cid+""});
		while( cursor != null && cursor.moveToNext()){
			customer = cursorToCustomer(cursor);
		}
		cursor.close();
		
		close();
		return customer;
	}
	
	/**
	 * contacttime is stored as its decimal string while contactday stays numeric; cursorToCustomer
	 * reads both back with getLong. updatetime is stamped too, so getLatestUpdateTime reflects
	 * this change.
	 */
	public synchronized void updateLastContactTime( int cid, long contacttime, long contactday){
		ContentValues values = new ContentValues();
		values.put("contacttime", contacttime+"");	
		values.put("contactday", contactday);
		values.put("updatetime", System.currentTimeMillis());
		
		getDatabase().update("contact", values, "cid = ?", new String[]{cid+""});
		
		close();
	}
	
	/**
	 * Writes only when the stored attribute is empty: if length(phoneattribute) is above zero it
	 * returns -1 and leaves the row alone. When no row has this cid the check is skipped and the
	 * update matches nothing, returning 0.
	 */
	public synchronized int updatePhoneAttribute( int cid, String attri){
		SQLiteDatabase db = getDatabase();
		
		ContentValues values = new ContentValues();
		values.put("phoneattribute", attri);
		values.put("updatetime", System.currentTimeMillis());
		
		int ret = -1;
		Cursor cursor = db.rawQuery("select length(phoneattribute) from contact where cid = ?", new String[]{cid+""});
		if( cursor != null && cursor.moveToNext()){
			int length = cursor.getInt(0);
			if( length > 0){
				cursor.close();
				close();
				return -1;
			}			
		}
		
		ret = db.update("contact", values, "cid = ?", new String[]{""+cid});
		close();
		return ret;
	}
	
	/**
	 * Uses the same guard as updatePhoneAttribute, so an existing note name is never replaced
	 * here; updateCustomerInfo does replace it. Unlike that method, it leaves the notepinyin
	 * columns unchanged, and those columns drive getContact grouping and the pinyin matches in
	 * fuzzyQuery.
	 */
	public synchronized int updateNoteName( int cid, String notename){
		SQLiteDatabase db = getDatabase();
		
		ContentValues values = new ContentValues();
		values.put("notename", notename);
		values.put("updatetime", System.currentTimeMillis());
		int ret = -1;
		Cursor cursor = db.rawQuery("select length(notename) from contact where cid = ?", new String[]{cid+""});
		if( cursor != null && cursor.moveToNext()){
			int length = cursor.getInt(0);
			if( length > 0){
				cursor.close();
				close();
				return -1;
			}			
		}
		
		ret = db.update("contact", values, "cid = ?", new String[]{""+cid});
		close();
		
		return ret;
	}
	
	/**
	 * Returns -1 only when the stored photo equals the new one; a null or different stored value
	 * is overwritten. Example: stored a.jpg and new a.jpg give -1, while stored b.jpg gives the
	 * number of rows updated.
	 */
	public synchronized int updatePhoto( int cid, String photo){
		SQLiteDatabase db = getDatabase();
		
		ContentValues values = new ContentValues();
		values.put("photo", photo);
		values.put("updatetime", System.currentTimeMillis());
		
		int ret = -1;
		Cursor cursor = db.rawQuery("select photo from contact where cid = ?", new String[]{cid+""});
		if( cursor != null && cursor.moveToNext()){
			String old = cursor.getString(0);
			if( old != null && old.equals(photo)){
				cursor.close();
				close();
				return -1;
			}			
		}
		
		ret = db.update("contact", values, "cid = ?", new String[]{""+cid});
		
		close();
		return ret;
	}
	
	/**
	 * Unlike the other updates, this leaves updatetime untouched, so getLatestUpdateTime does not
	 * move.
	 */
	public synchronized void updateToHasIm( int cid){
		SQLiteDatabase db = getDatabase();
		
		ContentValues values = new ContentValues();
		values.put("hasim", true);
		db.update("contact", values, "cid = ?", new String[]{""+cid});
		
		close();
	}
	
	/**
	 * Returns -1 when the stored intention equals the new one. equals is called on the argument,
	 * so intention must not be null.
	 */
	public synchronized int updateIntention( int cid, String intention){
        SQLiteDatabase db = getDatabase();
		
		ContentValues values = new ContentValues();
		values.put("intention", intention);
		values.put("updatetime", System.currentTimeMillis());
		
		int ret = -1;
		Cursor cursor = db.rawQuery("select intention from contact where cid = ?", new String[]{cid+""});
		if( cursor != null && cursor.moveToNext()){
			String old = cursor.getString(0);
			if( intention.equals(old)){
				cursor.close();
				close();
				return -1;
			}			
		}
		
		ret = db.update("contact", values, "cid = ?", new String[]{""+cid});
		
		close();
		return ret;
	}
	
	/**
	 * A null notename leaves all note columns alone. An empty one is stored as empty, but its
	 * pinyin columns are built from name, so the contact still sorts and matches by its name.
	 * Photo is written only when non-empty, and updatetime is stamped only when some field was
	 * set. A call with a null notename and an empty photo therefore writes nothing.
	 */
	public synchronized void updateCustomerInfo( int cid, String photo, String name, String notename){
		SQLiteDatabase db = getDatabase();
		
		ContentValues values = new ContentValues();
		
		if( notename != null){
			String rname = notename;
			if( "".equals(notename)){
				rname = name;
			}
			String notepinyinad = PinyinUtil.toPinyinAd(rname);
			String notepinyinfirst = PinyinUtil.toPinyinFirst(rname);
			String notepinyinall = PinyinUtil.toPinyinAll(rname);
			
			values.put("notename", notename);
			values.put("notepinyinad", notepinyinad);
			values.put("notepinyinfirst", notepinyinfirst);
			values.put("notepinyinall", notepinyinall);
		}
		
		
		if( photo != null && photo.length() > 0){
			values.put("photo", photo);
		}
		
		if(values.size() > 0){
			values.put("updatetime", System.currentTimeMillis());
			db.update("contact", values, "cid = ?", new String[]{""+cid});
		}
		
		
		close();
	}
	
	
	public synchronized boolean isExist( int cid){
		SQLiteDatabase db = getDatabase();
		
		Cursor cursor = db.rawQuery("select cid from contact where cid = ?", new String[]{cid+""});
		// Counts the matching rows without reading them; a duplicated cid still yields true.
		int count = cursor.getCount();
		
		cursor.close();
		
		close();
		
		return count > 0;
	}
	
	/**
	 * Removes every row and logs the elapsed milliseconds. Any Throwable is printed and swallowed,
	 * and close still runs in finally.
	 */
	public synchronized void clear(){
		try{
			long start = System.currentTimeMillis();
			getDatabase().delete("contact", null,null);	
			long end = System.currentTimeMillis();
			Logger.i(this,"clear use time:"+(end-start));
		}catch( Throwable e){
			e.printStackTrace();
		}
		finally{
			close();
		}
	}
	
	/**
	 * Inserts each customer as a new row without checking for an existing cid. A thrown exception
	 * stops the loop at that customer, leaves earlier inserts in place and is only printed.
	 */
	public synchronized void add(List<ContactCustomer> customers){
		
		Logger.i(this,"add start");
		long start = System.currentTimeMillis();
		try{
			SQLiteDatabase db = getDatabase();			
			for(ContactCustomer customer : customers){
			    ContentValues values = getCustomerContentValues(customer);		    
			    db.insert("contact", null, values);
			}
		}catch( Throwable e){
			e.printStackTrace();
		}
		finally{
			close();
		}
		long end = System.currentTimeMillis();
		Logger.i(this,"add end use time:"+(end-start));
	}
	
	/**
	 * Upserts by cid: inserts when no row has the id, otherwise updates every column except
	 * important. Refreshing an existing customer therefore keeps the stored important flag.
	 */
	public synchronized void add(ContactCustomer customer){
		SQLiteDatabase db = getDatabase();
		
		Cursor cursor = db.rawQuery("select cid from contact where cid = ?", new String[]{customer.getCustomerId()+""});
		int count = cursor.getCount();
		cursor.close();
		
		ContentValues values = getCustomerContentValues(customer);
		if( count <= 0){			
			db.insert("contact", null, values);
		}else{
			values.remove("important");
			db.update("contact",values, "cid = ?", new String[]{customer.getCustomerId()+""});
		}
		
		close();
	}

	
	/**
	 * Builds one group per distinct notepinyinfirst value in ascending order, then runs a second
	 * query per group for its rows sorted by notepinyinall. With N distinct initials this issues
	 * N+1 queries, and an empty table gives an empty list.
	 */
	public synchronized List<CustomersGroup> getContact(){
		SQLiteDatabase db = getDatabase();
		
		Cursor cursorGName = db.rawQuery("SELECT notepinyinfirst"
							+" FROM contact"
							+" GROUP BY notepinyinfirst"
							+" order by notepinyinfirst asc",null);
		
		List<CustomersGroup> customerGroups = new ArrayList<CustomersGroup>();
			 
		while( cursorGName.moveToNext()){
			String gname = cursorGName.getString(cursorGName.getColumnIndex("notepinyinfirst"));
			
			CustomersGroup customersGroup = new CustomersGroup();
			customersGroup.setGroupName(gname);
			customersGroup.setCustomers(new ArrayList<Customer>());
			
			Cursor customerCursor = db.rawQuery("select * from contact where notepinyinfirst = ? order by notepinyinall asc",new String[]{gname});
			while(customerCursor.moveToNext()){
				ContactCustomer customer = cursorToCustomer(customerCursor);
				customersGroup.getCustomers().add(customer);
			}
			
			customerCursor.close();
			customerGroups.add(customersGroup);
		}			
		cursorGName.close();
		
		close();
		
		return customerGroups;
	}
	
	/**
	 * Follows the same grouping as getContact but only over rows whose important is 1, so initials
	 * with no important customer get no group.
	 */
	public synchronized List<CustomersGroup> getImporttantCustomer(){
		SQLiteDatabase db = getDatabase();
		
		Cursor cursorGName = db.rawQuery("SELECT notepinyinfirst"
				+" FROM contact where important = 1"
				+" GROUP BY notepinyinfirst"
				+" order by notepinyinfirst asc",null);

		List<CustomersGroup> customerGroups = new ArrayList<CustomersGroup>();
		
		while( cursorGName.moveToNext()){
			String gname = cursorGName.getString(cursorGName.getColumnIndex("notepinyinfirst"));
			
			CustomersGroup customersGroup = new CustomersGroup();
			customersGroup.setGroupName(gname);
			customersGroup.setCustomers(new ArrayList<Customer>());
			
			Cursor customerCursor = db.rawQuery("select * from contact where notepinyinfirst = ? and important = 1 order by notepinyinall asc",new String[]{gname});
			while(customerCursor.moveToNext()){
				ContactCustomer customer = cursorToCustomer(customerCursor);
				customersGroup.getCustomers().add(customer);
			}
			
			customerCursor.close();
			customerGroups.add(customersGroup);
		}			
		cursorGName.close();
		
		close();
		
		return customerGroups;
	}
	
	public synchronized List<CustomersGroup> getLastContactCustomer(){
		SQLiteDatabase db = getDatabase();
		
		List<ContactCustomer> customers = new ArrayList<ContactCustomer>();
	
		// The limit 0,500 means offset 0 and at most 500 rows, taken newest first by contacttime.
		Cursor customerCursor = db.rawQuery("select * from contact order by contacttime desc limit 0,500",null);
		while(customerCursor.moveToNext()){
			ContactCustomer customer = cursorToCustomer(customerCursor);
			customers.add(customer);
		}
		
		customerCursor.close();
		
		close();
		
		// Grouping is left to GroupsHandler.doGroup instead of being done by initials as in
		// getContact.
		return GroupsHandler.doGroup(customers);
	}
		
	public synchronized void updateCustomerImportantState( int cid, boolean isImportant){
		SQLiteDatabase db = getDatabase();
		
		ContentValues values = new ContentValues();
        // Stored as 1 or 0; cursorToCustomer and isImportantCustomer treat only 1 as important.
        // updatetime is not stamped here.
        values.put("important", isImportant ? "1" : "0");
        
        db.update("contact", values, "cid = ?", new String[]{cid+""});
        
        close();
	}
	
	/**
	 * Returns null when no row has this cid, so callers can tell an unknown customer from false;
	 * unboxing the result directly would throw in that case.
	 */
	public synchronized Boolean isImportantCustomer( int cid){
		Boolean result = null;
		SQLiteDatabase db = getDatabase();
		
		Cursor cursor = db.rawQuery("select important from contact where cid = ?", new String[]{cid+""});
		if( cursor.moveToNext()){
			 int value = cursor.getInt(cursor.getColumnIndex("important"));
			 result = (value == 1);
		}
		cursor.close();
		
		close();
		return result;		
	}
	
	public synchronized int delete( int cid){
		SQLiteDatabase db = getDatabase();
		
		// Returns the number of rows removed, which is 0 when the cid is absent.
		int ret = db.delete("contact", "cid = ?", new String[]{cid+""});
		
		close();
		
		return ret;
	}
	
	/**
	 * Reads max(updatetime), the newest stamp written by inserts and the stamping updates; the 0L
	 * default stands only if the query yields no row.
	 */
	public synchronized long getLatestUpdateTime(){
		long latestUpdateTime = 0L;
		Cursor cursor = getDatabase().rawQuery("select max(updatetime) from "+TABLE, null);
		if(cursor != null && cursor.moveToNext()){
			latestUpdateTime = cursor.getLong(0);
		}
		
		close();
		return latestUpdateTime;
	}
	
	public synchronized List<Customer> fuzzyQuery( String key){		
		// An empty key counts as digits-only, and the pattern %% then matches every non-null
		// phone, so the first 50 contacts come back.
		boolean searchPhone = TextUtils.isDigitsOnly(key);
		List<Customer> customers = new ArrayList<Customer>();
		
		SQLiteDatabase db = getDatabase();
		// Wrapping the key in % turns the query into a substring match; a % or _ inside the key
		// also acts as a wildcard. Example: 138 becomes %138% and matches any phone containing
		// 138.
		key = "%" + key + "%";
		Cursor cursor;
		
		if( searchPhone){
			cursor = db.rawQuery("select * from contact where phone like ? limit 0,50", new String[]{key});	
		}else{
			// Any non-digit key, such as zh, is tried against notename, name and the four pinyin
			// columns at once, capped at 50 rows.
			cursor = db.rawQuery("select * from contact where notename like ? or pinyinad like ? or pinyinall like ? or notepinyinad like ? or notepinyinall like ? or name like ? limit 0,50", new String[]{key,key,key,key,key,key});
		}
		while( cursor != null && cursor.moveToNext()){
			Customer pending = cursorToCustomer(cursor);					
			
			customers.add(pending);
		}
		cursor.close();
		
		close();
		
		return customers;		
	}
	
	/**
	 * Maps each stored field to its column and stamps updatetime with the current time.
	 * add(ContactCustomer) removes important from this set when updating, so that key must stay in
	 * step with it.
	 */
	private ContentValues getCustomerContentValues( ContactCustomer customer){
		ContentValues values = new ContentValues();
		values.put("intention", customer.getIntention());
		values.put("name", customer.getCustomerName());
		values.put("notename", customer.getCustomerNoteName());
		values.put("phone", customer.getCustomerPhone());
		values.put("phoneattribute", customer.getPhoneAttribute());
		values.put("photo", customer.getCustomerPhoto());
		values.put("pinyinad", customer.getPinyinad());
		values.put("pinyinall", customer.getPinyinall());
		values.put("pinyinfirst", customer.getPinyinfirt());
		values.put("notepinyinad", customer.getNotepinyinad());
		values.put("notepinyinall", customer.getNotepinyinall());
		values.put("notepinyinfirst", customer.getNotepinyinfirt());
		values.put("cid", customer.getCustomerId());
		values.put("contactnum", customer.getContactnum());
		values.put("contacttime", customer.getContacttime());
		values.put("contactday", customer.getContactday());
		values.put("hasim", customer.isHasIM());
		values.put("important", customer.isImporttant());
		values.put("orderid", customer.getOrderId());
		values.put("ordertype", customer.getOrderType());
		values.put("spec", customer.getSpec());
		values.put("updatetime", System.currentTimeMillis());
		values.put("intentionarea",customer.getIntentionarea());
		
		return values;
	}
	/**
	 * Reads every column by name, so select * works in any column order. hasim and important
	 * become true only when stored as 1, and every customer is marked as coming from local
	 * contacts.
	 */
	private ContactCustomer cursorToCustomer( Cursor cursor){
		ContactCustomer customer = new ContactCustomer();		
		customer.setCustomerId(cursor.getInt(cursor.getColumnIndex("cid")));
		customer.setContactnum(cursor.getInt(cursor.getColumnIndex("contactnum")));
	    customer.setIntention(cursor.getString(cursor.getColumnIndex("intention")));
	    customer.setHasIM(cursor.getInt(cursor.getColumnIndex("hasim")) == 1);
	    customer.setImporttant(cursor.getInt(cursor.getColumnIndex("important")) == 1);
	    customer.setContacttime(cursor.getLong(cursor.getColumnIndex("contacttime")));
	    customer.setContactday(cursor.getLong(cursor.getColumnIndex("contactday")));
	    customer.setCustomerName(cursor.getString(cursor.getColumnIndex("name")));
	    customer.setCustomerNoteName(cursor.getString(cursor.getColumnIndex("notename")));
	    customer.setCustomerPhone(cursor.getString(cursor.getColumnIndex("phone")));
	    customer.setPhoneAttribute(cursor.getString(cursor.getColumnIndex("phoneattribute")));
	    customer.setCustomerPhoto(cursor.getString(cursor.getColumnIndex("photo")));
	    customer.setPinyinad(cursor.getString(cursor.getColumnIndex("pinyinad")));
	    customer.setPinyinall(cursor.getString(cursor.getColumnIndex("pinyinall")));
	    customer.setPinyinfirt(cursor.getString(cursor.getColumnIndex("pinyinfirst")));
	    customer.setNotepinyinad(cursor.getString(cursor.getColumnIndex("notepinyinad")));
	    customer.setNotepinyinall(cursor.getString(cursor.getColumnIndex("notepinyinall")));
	    customer.setNotepinyinfirt(cursor.getString(cursor.getColumnIndex("notepinyinfirst")));
	    customer.setOrderId(cursor.getInt(cursor.getColumnIndex("orderid")));
	    customer.setOrderType(cursor.getInt(cursor.getColumnIndex("ordertype")));
	    customer.setSpec(cursor.getString(cursor.getColumnIndex("spec")));
	    customer.setIntentionarea(cursor.getString(cursor.getColumnIndex("intentionarea")));
	    customer.setFromLocalContacts(true);
	    
	    return customer;
	}
}
