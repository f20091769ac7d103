// Stands for the backend's REST API (http://api.dealerapp.example/dealerrest2.0/v2/user/...) and
// the push registration service (http://push.dealerapp.example/user/reg and /user/unreg). One
// method per call; each reads and changes the Store and answers in the shape the app's parser
// for that call reads.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubserver.Backend.Req;
import stubserver.Store.Account;
import stubserver.Store.Contact;
import stubserver.Store.Customer;
import stubserver.Store.Dealer;
import stubserver.Store.Notice;
import stubserver.Store.Order;
import stubserver.Store.PublicOrder;
import stubserver.Store.PurchaseCode;
import stubserver.Store.Template;

/**
 * The constructor binds each path to a handler, and call looks up the request's path exactly,
 * giving null for any path not bound. Paths added through auth first find the account by the
 * usertoken parameter and answer -200 when none matches, so logout, which clears the account's
 * token, turns that session's later calls into -200 answers. Verification codes and reset
 * passwords are only put into the Store's smsCodes and smsPasswords maps, and no message is sent.
 * Push registration keeps a map from device token to user id, and uniqueDevice 1 first drops every
 * token of that user.
 */
final class Api {

	private static final String USER = "/dealerrest2.0/v2/user/";

	interface Call {
		byte[] run(Req r);
	}

	interface AuthCall {
		byte[] run(Req r, Account a);
	}

	private final Backend.Server mServer;
	private final Map<String, Call> mCalls = new HashMap<String, Call>();
	private final Random mRandom = new Random();

	Api(Backend.Server server) {
		mServer = server;
		open("/user/reg", this::pushReg);
		open("/user/unreg", this::pushUnreg);
		open(USER + "Start", this::start);
		open(USER + "Login", this::login);
		open(USER + "Logout", this::logout);
		open(USER + "GetVerificationCode", this::verificationCode);
		open(USER + "Register", this::register);
		open(USER + "CheckMobile", this::checkMobile);
		open(USER + "GetPassword", this::getPassword);
		open(USER + "SearchDealers", this::searchDealers);
		auth(USER + "ChangePasswordExt", this::changePassword);
		auth(USER + "ModifyAppSetting", this::modifyAppSetting);
		auth(USER + "GetList", this::sales);
		auth(USER + "GetUntreatedList", this::pendingList);
		auth(USER + "GetPublicList", this::publicList);
		auth(USER + "AssignPublicOrder", this::assignPublicOrder);
		auth(USER + "GetClientInfo", this::detail);
		auth(USER + "getclientshalfyearforpage", this::contacts);
		auth(USER + "handleorder", this::handleOrder);
		auth(USER + "forwardclient", this::forward);
		auth(USER + "removeclient", this::remove);
		auth(USER + "setmainclient", this::setMain);
		auth(USER + "changecintention", this::changeIntention);
		auth(USER + "changeclientmemo", this::changeMemo);
		auth(USER + "Ashx/Edituser.ashx", this::editCustomer);
		auth(USER + "Ashx/editdealersalesinfo.ashx", this::editSales);
		auth(USER + "getclientlistfromrecycleforpage", this::recycleList);
		auth(USER + "removeclientfromrecycle", this::recycleRemove);
		auth(USER + "clearclientsfromrecycle", this::recycleClear);
		auth(USER + "getnoticelastidisnew", this::noticeNew);
		auth(USER + "getnoticelistforpage", this::noticeList);
		auth(USER + "getnoticebyid", this::noticeDetail);
		auth(USER + "AddTemplate", this::addTemplate);
		auth(USER + "DeleteTemplate", this::deleteTemplate);
		auth(USER + "verifyclientcode", this::verifyPurchaseCode);
		auth(USER + "resendclientcode", this::resendPurchaseCode);
		auth(USER + "uploadlog", this::uploadLog);
	}

	/** The answer for the request, or null for an unknown path. */
	byte[] call(Req r) {
		Call c = mCalls.get(r.path);
		return c == null ? null : c.run(r);
	}

	private void open(String path, Call call) {
		mCalls.put(path, call);
	}

	/** Calls that need the session: an unknown or stale usertoken answers -200. */
	private void auth(String path, final AuthCall call) {
		mCalls.put(path, new Call() {
			@Override
			public byte[] run(Req r) {
				Account a = store().accountByToken(r.p("usertoken"));
				if (a == null) {
					return ok(-200, "您的账号已在其他设备登录，请重新登录", null);
				}
				return call.run(r, a);
			}
		});
	}

	private Store store() {
		return mServer.store();
	}

	private static byte[] ok(int returncode, String message, Object result) {
		return Backend.envelope(returncode, message, result);
	}

	/** {"list":[items...]} */
	private static JSONObject list(Object... items) {
		JSONObject o = new JSONObject(true);
		JSONArray a = new JSONArray();
		Collections.addAll(a, items);
		o.put("list", a);
		return o;
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static boolean valid(String s) {
		return s != null && s.length() > 0 && !s.equals("null");
	}

	private static long day(long time) {
		return time / Store.DAY * Store.DAY;
	}

	// ---------------------------------------------------------------- push

	private byte[] pushReg(Req r) {
		String token = r.p("deviceToken");
		if (!valid(token)) {
			return ok(1, "deviceToken无效", null);
		}
		int uid = r.i("userId");
		if ("1".equals(r.p("uniqueDevice"))) {
			store().devices.values().removeAll(Collections.singleton(uid));
		}
		store().devices.put(token, uid);
		return ok(0, "注册成功", null);
	}

	private byte[] pushUnreg(Req r) {
		Integer uid = store().devices.remove(r.p("deviceToken"));
		return uid == null ? ok(1, "设备未注册", null) : ok(0, "注销成功", null);
	}

	// ---------------------------------------------------------------- start and account

	private byte[] start(Req r) {
		Store s = store();
		return ok(0, "", list(obj("AppLastVersion", s.appVersion, "AppUpaddress", s.updateUrl, "Info", s.updateInfo,
				"IsForce", s.updateForce, "IMVisible", s.imVisible, "PurchaseCodeVisible", s.purchaseCodeVisible,
				"freeze", s.freeze)));
	}

	private byte[] login(Req r) {
		Account a = store().accountByPhone(r.p("mobile"));
		// The app's periodic check (ValidateOnly) sends the stored password; a refusal there is a
		// 9xxx code, the class of codes that MainActivity acts on (back to the login screen).
		if ("1".equals(r.p("ValidateOnly"))
				&& (a == null || !a.pwd.equalsIgnoreCase(String.valueOf(r.p("password"))))) {
			return ok(9001, "账号信息已失效，请重新登录", null);
		}
		if (a == null) {
			return ok(1, "该手机号未注册", null);
		}
		if (!a.pwd.equalsIgnoreCase(String.valueOf(r.p("password")))) {
			return ok(2, "密码错误", null);
		}
		if ("1".equals(r.p("ValidateOnly"))) {
			if (valid(r.p("deviceToken"))) {
				store().devices.put(r.p("deviceToken"), a.id);
			}
			return ok(0, "验证成功", null);
		}
		store().newToken(a);
		Dealer d = store().dealers.get(a.dealerId);
		JSONArray templates = new JSONArray();
		for (Template t : a.templates) {
			templates.add(obj("TemplateId", t.id, "TemplateContent", t.content, "TemplateType", t.type));
		}
		JSONObject info = obj("Id", String.valueOf(a.id), "Name", a.name, "Phone", a.phone,
				"DealerID", String.valueOf(a.dealerId), "PhotoUrl", a.photo, "Position", a.position,
				"Company", d.name, "CompanySimple", d.shortName, "UserToken", a.token, "Address", d.address,
				"AppSettings", a.settings, "Sex", a.sex, "SalesTemplateList", templates);
		return ok(0, "登录成功", list(obj("UserInfo", info)));
	}

	private byte[] logout(Req r) {
		Account a = store().accountByToken(r.p("usertoken"));
		if (a != null) {
			a.token = null;
		}
		return ok(0, "退出成功", null);
	}

	private String issueCode(String phone) {
		String code = String.format("%04d", mRandom.nextInt(10000));
		store().smsCodes.put(phone, code);
		return code;
	}

	private boolean codeMatches(String phone, String code) {
		return code != null && code.equals(store().smsCodes.get(phone));
	}

	private byte[] verificationCode(Req r) {
		String phone = r.p("phone");
		if (!valid(phone)) {
			return ok(1, "请输入手机号", null);
		}
		if (store().accountByPhone(phone) != null) {
			return ok(1, "该手机号已注册", null);
		}
		issueCode(phone);
		return ok(0, "验证码已发送", null);
	}

	private byte[] register(Req r) {
		Store s = store();
		String phone = r.p("phone");
		if (!codeMatches(phone, r.p("code"))) {
			return ok(1, "验证码错误", null);
		}
		if (s.accountByPhone(phone) != null) {
			return ok(1, "该手机号已注册", null);
		}
		if (!s.dealers.containsKey(r.i("dealerid"))) {
			return ok(1, "经销商不存在", null);
		}
		Account a = new Account();
		a.id = s.nextAccountId++;
		a.dealerId = r.i("dealerid");
		a.name = r.p("name");
		a.phone = phone;
		a.pwd = r.p("password");
		a.position = "销售顾问";
		s.accounts.put(a.id, a);
		s.smsCodes.remove(phone);
		return ok(0, "注册成功", null);
	}

	/** Forgotten password, step 1: a code to a registered phone. */
	private byte[] checkMobile(Req r) {
		String phone = r.p("mobile");
		if (store().accountByPhone(phone) == null) {
			return ok(1, "该手机号未注册", null);
		}
		issueCode(phone);
		return ok(0, "验证码已发送", null);
	}

	/** Forgotten password, step 2: with the right code a new password goes to the phone. */
	private byte[] getPassword(Req r) {
		String phone = r.p("mobile");
		Account a = store().accountByPhone(phone);
		if (a == null) {
			return ok(1, "该手机号未注册", null);
		}
		if (!codeMatches(phone, r.p("code"))) {
			return ok(1, "验证码错误", null);
		}
		String pwd = String.format("%06d", mRandom.nextInt(1000000));
		a.pwd = Store.appHash(pwd);
		store().smsPasswords.put(phone, pwd);
		store().smsCodes.remove(phone);
		return ok(0, "新密码已通过短信发送到您的手机", null);
	}

	private byte[] searchDealers(Req r) {
		String kw = r.p("keywords") == null ? "" : r.p("keywords").trim();
		JSONArray found = new JSONArray();
		for (Dealer d : store().dealers.values()) {
			if (d.name.contains(kw) || d.city.contains(kw)) {
				found.add(obj("DId", d.id, "DName", d.name));
			}
		}
		return ok(0, "", list(obj("DealerInfos", found)));
	}

	private byte[] changePassword(Req r, Account a) {
		if (!a.pwd.equalsIgnoreCase(String.valueOf(r.p("password")))) {
			return ok(1, "原密码错误", null);
		}
		a.pwd = r.p("newPassword");
		return ok(0, "密码修改成功", null);
	}

	private byte[] modifyAppSetting(Req r, Account a) {
		a.settings = r.p("setting");
		return ok(0, "设置成功", null);
	}

	private byte[] sales(Req r, Account a) {
		int size = r.i("pagesize") > 0 ? r.i("pagesize") : 100;
		JSONArray items = new JSONArray();
		for (Account o : store().accounts.values()) {
			if (o.dealerId == a.dealerId && o.id != a.id && items.size() < size) {
				items.add(obj("SId", o.id, "SName", o.name));
			}
		}
		JSONObject result = new JSONObject(true);
		result.put("list", items);
		return ok(0, "", result);
	}

	private byte[] editSales(Req r, Account a) {
		if (valid(r.p("name"))) {
			a.name = r.p("name");
		}
		a.sex = r.i("sex");
		if (r.files.containsKey("photo")) {
			a.photo = mServer.files().save(r.files.get("photo"));
		}
		return ok(0, "修改成功", list(a.photo));
	}

	// ---------------------------------------------------------------- customers

	/** The customer if the account owns it and it is not in the recycle bin. */
	private Customer own(Account a, int cid) {
		Customer c = store().customers.get(cid);
		return c != null && c.sid == a.id && !c.deleted ? c : null;
	}

	private static JSONObject pendingJson(Customer c) {
		return obj("cid", c.id, "cname", c.name, "cnotename", c.noteName, "orderid", c.pending.id,
				"ordertype", c.pending.type, "phoneattribute", c.phoneAttr, "spec", c.pending.spec,
				"cintention", c.intention, "datetime", c.pending.time, "contactnum", c.contacts.size(),
				"cphone", c.phone, "cphoto", c.photo, "ctype", c.contacts.isEmpty() ? 1 : 3, "hasim", c.hasIm);
	}

	private static JSONObject contactJson(Customer c) {
		return obj("cid", c.id, "contactnum", c.contacts.size(), "hasim", c.hasIm, "contacttime", c.lastContact(),
				"cname", c.name, "cnotename", c.noteName, "cphone", c.phone, "phoneattribute", c.phoneAttr,
				"cphoto", c.photo, "ismain", c.important ? 1 : 0, "spec", c.lastOrder().spec,
				"cintention", c.intention);
	}

	private static JSONObject recycleJson(Customer c) {
		return obj("cid", c.id, "cname", c.name, "cphone", c.phone, "cintention", c.intention,
				"cphoto", c.photo, "spec", c.lastOrder().spec, "cnotename", c.noteName);
	}

	/** Items grouped by day, newest first: [{"datetime":day,"datas":[...]}]. */
	private static JSONObject byDay(List<Long> times, List<JSONObject> items) {
		Map<Long, JSONArray> groups = new LinkedHashMap<Long, JSONArray>();
		for (int i = 0; i < items.size(); i++) {
			long d = day(times.get(i));
			if (!groups.containsKey(d)) {
				groups.put(d, new JSONArray());
			}
			groups.get(d).add(items.get(i));
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<Long, JSONArray> g : groups.entrySet()) {
			list.add(obj("datetime", g.getKey(), "datas", g.getValue()));
		}
		JSONObject o = new JSONObject(true);
		o.put("list", list);
		return o;
	}

	private byte[] pendingList(Req r, Account a) {
		List<Customer> pending = new ArrayList<Customer>();
		for (Customer c : store().customers.values()) {
			if (c.sid == a.id && !c.deleted && c.pending != null) {
				pending.add(c);
			}
		}
		Collections.sort(pending, new Comparator<Customer>() {
			@Override
			public int compare(Customer x, Customer y) {
				return Long.compare(y.pending.time, x.pending.time);
			}
		});
		List<Long> times = new ArrayList<Long>();
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Customer c : pending) {
			times.add(c.pending.time);
			items.add(pendingJson(c));
		}
		return ok(0, "", byDay(times, items));
	}

	private static String masked(String phone) {
		return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
	}

	private byte[] publicList(Req r, Account a) {
		List<PublicOrder> orders = new ArrayList<PublicOrder>();
		for (PublicOrder p : store().publicOrders) {
			if (p.did == a.dealerId) {
				orders.add(p);
			}
		}
		Collections.sort(orders, new Comparator<PublicOrder>() {
			@Override
			public int compare(PublicOrder x, PublicOrder y) {
				return Long.compare(y.time, x.time);
			}
		});
		List<Long> times = new ArrayList<Long>();
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (PublicOrder p : orders) {
			times.add(p.time);
			items.add(obj("cid", 0, "cname", p.name, "datetime", p.time, "orderid", p.id, "ordertype", p.type,
					"phoneattribute", p.phoneAttr, "spec", p.spec, "phone", masked(p.phone), "intentionarea", p.area));
		}
		return ok(0, "", byDay(times, items));
	}

	/** Grabbing a public order makes it a pending customer of the account. */
	private byte[] assignPublicOrder(Req r, Account a) {
		Store s = store();
		PublicOrder taken = null;
		for (Iterator<PublicOrder> it = s.publicOrders.iterator(); it.hasNext();) {
			PublicOrder p = it.next();
			if (p.id == r.i("orderId") && p.did == a.dealerId) {
				taken = p;
				it.remove();
			}
		}
		if (taken == null) {
			return ok(0, "手慢了，该订单已被抢走", list(obj("AppFreezeTimeSpan", 0, "ClientId", 0, "Phone", "")));
		}
		Customer c = new Customer();
		c.id = s.nextCustomerId++;
		c.sid = a.id;
		c.did = a.dealerId;
		c.name = taken.name;
		c.phone = taken.phone;
		c.phoneAttr = taken.phoneAttr;
		c.area = taken.area;
		Order o = new Order();
		o.id = taken.id;
		o.type = taken.type;
		o.spec = taken.spec;
		o.time = taken.time;
		c.orders.add(o);
		c.pending = o;
		s.customers.put(c.id, c);
		return ok(0, "抢单成功", list(obj("AppFreezeTimeSpan", 0, "ClientId", c.id, "Phone", c.phone)));
	}

	private byte[] detail(Req r, Account a) {
		Customer c = own(a, r.i("clientId"));
		if (c == null) {
			return ok(1, "客户不存在", null);
		}
		Order order = c.pending != null ? c.pending : c.lastOrder();
		// contact history: one group a day, oldest day first (the app reads the groups from the last), the
		// contacts of a day newest first
		List<Contact> contacts = new ArrayList<Contact>(c.contacts);
		Collections.sort(contacts, new Comparator<Contact>() {
			@Override
			public int compare(Contact x, Contact y) {
				return Long.compare(y.time, x.time);
			}
		});
		Map<Long, JSONArray> days = new LinkedHashMap<Long, JSONArray>();
		for (Contact k : contacts) {
			long d = day(k.time);
			if (!days.containsKey(d)) {
				days.put(d, new JSONArray());
			}
			days.get(d).add(obj("contacttype", k.type, "time", k.time, "contactduration", k.duration));
		}
		JSONArray contactHistory = new JSONArray();
		for (Map.Entry<Long, JSONArray> g : days.entrySet()) {
			contactHistory.add(0, obj("datetime", g.getKey(), "contacts", g.getValue()));
		}
		// order history: the inquiries of each car and kind, with their count and latest time
		Map<String, JSONObject> kinds = new LinkedHashMap<String, JSONObject>();
		for (Order o : c.orders) {
			String key = o.type + "|" + o.spec;
			JSONObject h = kinds.get(key);
			if (h == null) {
				h = obj("orderinfo", o.spec, "datetime", o.time, "ordertype", o.type, "times", 0);
				kinds.put(key, h);
			}
			h.put("times", h.getIntValue("times") + 1);
			h.put("datetime", Math.max(h.getLongValue("datetime"), o.time));
		}
		List<JSONObject> orderHistory = new ArrayList<JSONObject>(kinds.values());
		Collections.sort(orderHistory, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject x, JSONObject y) {
				return Long.compare(y.getLongValue("datetime"), x.getLongValue("datetime"));
			}
		});
		long last = c.lastContact();
		String contactInfo = last == 0 ? "未联系"
				: "已联系" + c.contacts.size() + "次，最近 " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(last));
		JSONObject d = obj("cid", c.id, "cname", c.name, "datetime", order.time, "orderid", order.id,
				"ordertype", order.type, "phoneattribute", c.phoneAttr, "spec", order.spec, "cnotename", c.noteName,
				"cphone", c.phone, "cphoto", c.photo, "ctype", c.contacts.isEmpty() ? 1 : 3, "hasim", c.hasIm,
				"contactinfo", contactInfo, "deadline", c.pending != null ? c.pending.time + Store.DAY : 0,
				"contacthistory", contactHistory, "orderhistory", orderHistory, "cintention", c.intention,
				"remark", c.remark, "intentionarea", c.area);
		return ok(0, "", list(d));
	}

	/** One page of items: {"rowcount","pagecount","pageindex","list"}. */
	private static JSONObject page(List<JSONObject> all, int pageindex, int pagesize) {
		int size = pagesize > 0 ? pagesize : 20;
		int index = pageindex > 0 ? pageindex : 1;
		JSONArray items = new JSONArray();
		for (int i = (index - 1) * size; i < all.size() && i < index * size; i++) {
			items.add(all.get(i));
		}
		JSONObject o = new JSONObject(true);
		o.put("rowcount", all.size());
		o.put("pagecount", (all.size() + size - 1) / size);
		o.put("pageindex", index);
		o.put("list", items);
		return o;
	}

	/** The contact book: customers contacted in the last half year, latest contact first. */
	private byte[] contacts(Req r, Account a) {
		long since = System.currentTimeMillis() - 183 * Store.DAY;
		List<Customer> found = new ArrayList<Customer>();
		for (Customer c : store().customers.values()) {
			if (c.sid == a.id && !c.deleted && c.lastContact() >= since) {
				found.add(c);
			}
		}
		Collections.sort(found, new Comparator<Customer>() {
			@Override
			public int compare(Customer x, Customer y) {
				return Long.compare(y.lastContact(), x.lastContact());
			}
		});
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Customer c : found) {
			items.add(contactJson(c));
		}
		JSONObject page = page(items, r.i("pageindex"), r.i("pagesize"));
		if (page.getIntValue("pageindex") > Math.max(1, page.getIntValue("pagecount"))) {
			return ok(1, "没有这一页", null);
		}
		return ok(0, "", page);
	}

	/** A call, SMS or IM to the customer: it is recorded and the customer leaves the pending list. */
	private byte[] handleOrder(Req r, Account a) {
		Customer c = own(a, r.i("cid"));
		if (c == null) {
			return ok(1, "客户不存在", null);
		}
		Contact k = new Contact();
		k.type = r.i("contacttype");
		k.time = System.currentTimeMillis() - r.l("interval") * 1000;
		k.duration = r.p("callDuration") != null ? r.l("callDuration") : r.l("callingtime");
		c.contacts.add(k);
		c.pending = null;
		return ok(0, "处理成功", null);
	}

	private byte[] forward(Req r, Account a) {
		Customer c = own(a, r.i("cid"));
		if (c == null) {
			return ok(1, "客户不存在", null);
		}
		Account to = store().accounts.get(r.i("tosid"));
		if (to == null || to.dealerId != a.dealerId || to.id == a.id) {
			return ok(1, "转派对象无效", null);
		}
		c.sid = to.id;
		c.important = false;
		return ok(0, "转派成功", null);
	}

	/** Deleting moves the customer to the account's recycle bin. */
	private byte[] remove(Req r, Account a) {
		Customer c = own(a, r.i("cid"));
		if (c == null) {
			return ok(1, "客户不存在", null);
		}
		c.deleted = true;
		c.deletedAt = System.currentTimeMillis();
		return ok(0, "删除成功", null);
	}

	/** datas is a cid, or several separated by commas; ismain 1 marks, 0 unmarks. */
	private byte[] setMain(Req r, Account a) {
		int changed = 0;
		for (String id : String.valueOf(r.p("datas")).split(",")) {
			Customer c = own(a, toInt(id));
			if (c != null) {
				c.important = r.i("ismain") == 1;
				changed++;
			}
		}
		return changed == 0 ? ok(1, "客户不存在", null) : ok(0, "设置成功", null);
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** datas is a JSON array of {cid, cintention}, sent as an array or as its text. */
	private byte[] changeIntention(Req r, Account a) {
		String datas = r.p("datas");
		JSONArray arr = datas == null ? new JSONArray() : JSON.parseArray(datas);
		int changed = 0;
		for (int i = 0; i < arr.size(); i++) {
			JSONObject o = arr.getJSONObject(i);
			Customer c = own(a, o.getIntValue("cid"));
			if (c != null) {
				c.intention = o.getString("cintention");
				changed++;
			}
		}
		return changed == 0 ? ok(1, "客户不存在", null) : ok(0, "修改成功", null);
	}

	private byte[] changeMemo(Req r, Account a) {
		Customer c = own(a, r.i("cid"));
		if (c == null) {
			return ok(1, "客户不存在", null);
		}
		c.remark = r.p("memo") == null ? "" : r.p("memo");
		return ok(0, "备注修改成功", null);
	}

	/** Note name and photo; the reply always carries the photo url, which the app reads whatever the code. */
	private byte[] editCustomer(Req r, Account a) {
		Customer c = own(a, r.i("cid"));
		if (c == null) {
			return ok(1, "客户不存在", list(""));
		}
		c.noteName = valid(r.p("cnotename")) ? r.p("cnotename") : "";
		if (r.files.containsKey("photo")) {
			c.photo = mServer.files().save(r.files.get("photo"));
		}
		return ok(0, "修改成功", list(c.photo));
	}

	// ---------------------------------------------------------------- recycle bin

	private byte[] recycleList(Req r, Account a) {
		List<Customer> bin = new ArrayList<Customer>();
		for (Customer c : store().customers.values()) {
			if (c.sid == a.id && c.deleted) {
				bin.add(c);
			}
		}
		Collections.sort(bin, new Comparator<Customer>() {
			@Override
			public int compare(Customer x, Customer y) {
				return Long.compare(y.deletedAt, x.deletedAt);
			}
		});
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Customer c : bin) {
			items.add(recycleJson(c));
		}
		return ok(0, "", page(items, r.i("pageindex"), r.i("pagesize")));
	}

	private byte[] recycleRemove(Req r, Account a) {
		Customer c = store().customers.get(r.i("cid"));
		if (c == null || c.sid != a.id || !c.deleted) {
			return ok(1, "回收站中没有该客户", null);
		}
		store().customers.remove(c.id);
		return ok(0, "删除成功", null);
	}

	private byte[] recycleClear(Req r, Account a) {
		for (Iterator<Customer> it = store().customers.values().iterator(); it.hasNext();) {
			Customer c = it.next();
			if (c.sid == a.id && c.deleted) {
				it.remove();
			}
		}
		return ok(0, "回收站已清空", null);
	}

	// ---------------------------------------------------------------- notices

	private byte[] noticeNew(Req r, Account a) {
		int newest = 0;
		for (Notice n : store().notices) {
			newest = Math.max(newest, n.id);
		}
		return newest > r.i("lastid") ? ok(0, "有新的系统公告", null) : ok(0, "系统公告没有更新", null);
	}

	private byte[] noticeList(Req r, Account a) {
		List<Notice> all = new ArrayList<Notice>(store().notices);
		Collections.sort(all, new Comparator<Notice>() {
			@Override
			public int compare(Notice x, Notice y) {
				return y.id - x.id;
			}
		});
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Notice n : all) {
			items.add(obj("aid", n.id, "title", n.title, "dates", n.time));
		}
		return ok(0, "", page(items, r.i("pageindex"), r.i("pagesize")));
	}

	private byte[] noticeDetail(Req r, Account a) {
		for (Notice n : store().notices) {
			if (n.id == r.i("aid")) {
				a.readNotices.add(n.id);
				return ok(0, "", list(obj("aid", n.id, "title", n.title, "dates", n.time, "content", n.content)));
			}
		}
		return ok(1, "公告不存在", null);
	}

	// ---------------------------------------------------------------- templates

	private Template template(Account a, int id) {
		for (Template t : a.templates) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	/** TemplateId 0 adds a template, any other id changes that one. */
	private byte[] addTemplate(Req r, Account a) {
		Template t;
		if (r.i("TemplateId") == 0) {
			t = new Template();
			t.id = store().nextTemplateId++;
			a.templates.add(t);
		} else {
			t = template(a, r.i("TemplateId"));
			if (t == null) {
				return ok(1, "模板不存在", null);
			}
		}
		t.type = r.i("Type");
		t.content = r.p("Content");
		return ok(0, "保存成功", list(obj("Id", t.id)));
	}

	private byte[] deleteTemplate(Req r, Account a) {
		Template t = template(a, r.i("TemplateId"));
		if (t == null) {
			return ok(1, "模板不存在", null);
		}
		a.templates.remove(t);
		return ok(0, "删除成功", null);
	}

	// ---------------------------------------------------------------- purchase codes

	/** The purchase QR holds the code behind "ATHMDEALER_": the More tab's scan row sends it whole. */
	private byte[] verifyPurchaseCode(Req r, Account a) {
		String code = String.valueOf(r.p("code"));
		if (code.startsWith("ATHMDEALER_")) {
			code = code.substring("ATHMDEALER_".length());
		}
		for (PurchaseCode p : store().purchaseCodes) {
			if (p.did == a.dealerId && p.code.equals(code)) {
				if (p.used) {
					return ok(2, "该购车码已使用", null);
				}
				p.used = true;
				return ok(0, "购车码验证成功：" + p.name + " " + masked(p.phone), null);
			}
		}
		return ok(1, "购车码无效", null);
	}

	private byte[] resendPurchaseCode(Req r, Account a) {
		for (PurchaseCode p : store().purchaseCodes) {
			if (p.did == a.dealerId && p.phone.equals(r.p("phone"))) {
				if (p.used) {
					return ok(2, "该客户的购车码已使用", null);
				}
				return ok(0, "购车码已重新发送至" + masked(p.phone), null);
			}
		}
		return ok(1, "该手机号没有购车码", null);
	}

	// ---------------------------------------------------------------- logs

	private byte[] uploadLog(Req r, Account a) {
		JSONArray data = r.json == null ? null : r.json.getJSONArray("data");
		if (data == null) {
			return ok(1, "没有日志", null);
		}
		a.logs.addAll(data);
		return ok(0, "上传成功", null);
	}
}
