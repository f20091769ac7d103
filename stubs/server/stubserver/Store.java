// Stands for the backend's database: dealers, sales accounts, customers with their orders and
// contacts, notices, templates, purchase codes, issued SMS codes, push devices and uploaded files,
// all held in memory. seed() builds the starting data that Backend.java describes.
package stubserver;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

	static final long HOUR = 3600000L;
	static final long DAY = 24 * HOUR;

	static final class Dealer {
		int id;
		String name, shortName, city, address;
	}

	static final class Account {
		int id, dealerId, sex;
		String name, phone, pwd, token, photo = "", position, settings = "1,1,1,1,1,1,1";
		List<Template> templates = new ArrayList<Template>();
		Set<Integer> readNotices = new HashSet<Integer>();
		List<Object> logs = new ArrayList<Object>();
	}

	static final class Template {
		int id, type;
		String content;
	}

	static final class Order {
		int id, type;
		String spec;
		long time;
	}

	static final class Contact {
		int type;
		long time, duration;
	}

	static final class Customer {
		int id, sid, did;
		String name, noteName = "", phone, phoneAttr, photo = "", intention = "未知", remark = "", area = "";
		boolean hasIm, important, deleted;
		long deletedAt;
		/** the order waiting to be handled, null when nothing is pending */
		Order pending;
		List<Order> orders = new ArrayList<Order>();
		List<Contact> contacts = new ArrayList<Contact>();

		long lastContact() {
			long t = 0;
			for (Contact c : contacts) {
				t = Math.max(t, c.time);
			}
			return t;
		}

		Order lastOrder() {
			Order last = null;
			for (Order o : orders) {
				if (last == null || o.time > last.time) {
					last = o;
				}
			}
			return last;
		}
	}

	/** an order of a dealer that no sales has taken yet */
	static final class PublicOrder {
		int id, did, type;
		String name, phone, phoneAttr, spec, area;
		long time;
	}

	static final class Notice {
		int id;
		String title, content;
		long time;
	}

	static final class PurchaseCode {
		String code, phone, name;
		int did;
		boolean used;
	}

	static final class StoredFile {
		byte[] data;
		String type;
	}

	final Map<Integer, Dealer> dealers = new LinkedHashMap<Integer, Dealer>();
	final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	final Map<Integer, Customer> customers = new LinkedHashMap<Integer, Customer>();
	final List<PublicOrder> publicOrders = new ArrayList<PublicOrder>();
	final List<Notice> notices = new ArrayList<Notice>();
	final List<PurchaseCode> purchaseCodes = new ArrayList<PurchaseCode>();
	/** phone -> last verification code issued */
	final Map<String, String> smsCodes = new HashMap<String, String>();
	/** phone -> last password sent after a reset */
	final Map<String, String> smsPasswords = new HashMap<String, String>();
	/** push device token -> account id */
	final Map<String, Integer> devices = new HashMap<String, Integer>();
	final Map<String, StoredFile> files = new HashMap<String, StoredFile>();

	// app settings answered by Start
	String appVersion = "1.0";
	String updateUrl = "http://app.example/download/dealer.apk";
	String updateInfo = "";
	int updateForce = 0, imVisible = 1, purchaseCodeVisible = 1;
	String freeze = "10,3,48";

	int nextAccountId = 104, nextCustomerId = 1010, nextTemplateId = 5, nextFileId = 1, nextToken = 1;

	Account accountByPhone(String phone) {
		for (Account a : accounts.values()) {
			if (a.phone.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	Account accountByToken(String token) {
		if (token == null || token.length() == 0) {
			return null;
		}
		for (Account a : accounts.values()) {
			if (token.equals(a.token)) {
				return a;
			}
		}
		return null;
	}

	String newToken(Account a) {
		a.token = md5(a.id + ":" + (nextToken++) + ":" + System.nanoTime());
		return a.token;
	}

	/** the password hash as the app sends it: md5 of the md5 hex of the plain text */
	static String appHash(String plain) {
		return md5(md5(plain));
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Store seed() {
		Store s = new Store();
		long now = System.currentTimeMillis();
		s.dealer(1, "北京华通丰田4S店", "华通丰田", "北京", "北京市朝阳区东四环北路88号");
		s.dealer(2, "北京瑞达本田4S店", "瑞达本田", "北京", "北京市丰台区南四环西路12号");
		s.dealer(3, "上海浦东大众4S店", "浦东大众", "上海", "上海市浦东新区张杨路500号");

		Account zhang = s.account(101, 1, "张三", "13800000001", 1, "销售顾问");
		s.account(102, 1, "李四", "13800000002", 2, "销售顾问");
		s.account(103, 3, "王五", "13900000003", 1, "销售经理");
		zhang.templates.add(template(1, 1, "客户已到店看车"));
		zhang.templates.add(template(2, 2, "您好，我是华通丰田的张三，欢迎来店看车。"));
		zhang.templates.add(template(3, 3, "您好，我是张三，很高兴为您服务！"));
		zhang.templates.add(template(4, 4, "稍后给您回电"));

		// 张三: three pending, three contacted, one in the recycle bin
		Customer c = s.customer(1001, 101, "赵先生", "13911110001", "北京市", "卡罗拉 2014款 1.6L 自动GL", 1, now - HOUR);
		c.pending = c.lastOrder();
		c.hasIm = true;
		c = s.customer(1002, 101, "钱女士", "13911110002", "河北 廊坊", "凯美瑞 2015款 2.0G", 2, now - 3 * HOUR);
		c.pending = c.lastOrder();
		c = s.customer(1003, 101, "孙先生", "13911110003", "北京市", "汉兰达 2015款 2.0T", 3, now - DAY);
		c.pending = c.lastOrder();
		c.intention = "可能买车";
		contact(c, 1, now - 5 * DAY, 40);
		c = s.customer(1004, 101, "周女士", "13911110004", "北京市", "RAV4 2015款 2.5L", 1, now - 4 * DAY);
		c.noteName = "周姐";
		c.intention = "已试驾";
		c.remark = "周末来店";
		c.important = true;
		contact(c, 1, now - 2 * DAY, 65);
		c = s.customer(1005, 101, "吴先生", "13911110005", "天津市", "卡罗拉 2014款 1.8L", 1, now - 12 * DAY);
		c.intention = "可能买车";
		contact(c, 2, now - 10 * DAY, 0);
		c = s.customer(1006, 101, "郑先生", "13911110006", "北京市", "雷凌 2014款 1.6L", 4, now - 31 * DAY);
		c.hasIm = true;
		contact(c, 3, now - 30 * DAY, 0);
		c = s.customer(1007, 101, "冯先生", "13911110007", "北京市", "威驰 2014款 1.3L", 1, now - 40 * DAY);
		contact(c, 1, now - 39 * DAY, 20);
		c.deleted = true;
		c.deletedAt = now - 20 * DAY;
		// 李四: one pending
		c = s.customer(1008, 102, "陈女士", "13911110008", "北京市", "卡罗拉 2014款 1.6L", 2, now - 2 * HOUR);
		c.pending = c.lastOrder();

		s.publicOrder(5001, 1, "何先生", "13911110021", "北京市", "锐志 2013款 2.5V", 1, now - 30 * 60000L);
		s.publicOrder(5002, 1, "吕女士", "13911110022", "河北 保定", "皇冠 2015款 2.5L", 2, now - 2 * DAY);

		s.notice(1, "系统升级通知", "<p>本周六凌晨0点至6点系统升级，期间暂停服务。</p>", now - 5 * DAY);
		s.notice(2, "新功能上线：购车码", "<p>现在可以在“更多”里验证客户的购车码。</p>", now - DAY);

		s.purchaseCode("A1B2C3D4E5", 1, "13911110004", "周女士", false);
		s.purchaseCode("Z9Y8X7W6V5", 1, "13911110005", "吴先生", true);
		return s;
	}

	/** Test only: n more customers of the account, each contacted an hour ago. */
	void addContacts(String phone, int n) {
		long now = System.currentTimeMillis();
		Account a = accountByPhone(phone);
		for (int i = 0; i < n; i++) {
			Customer c = customer(nextCustomerId++, a.id, "赵钱孙李周吴郑王".charAt(i % 8) + "客户" + i,
					String.format("137%08d", i), "北京市", "卡罗拉 2014款 1.6L", 1, now - DAY);
			contact(c, 1, now - HOUR, 30);
		}
	}

	private void dealer(int id, String name, String shortName, String city, String address) {
		Dealer d = new Dealer();
		d.id = id;
		d.name = name;
		d.shortName = shortName;
		d.city = city;
		d.address = address;
		dealers.put(id, d);
	}

	private Account account(int id, int did, String name, String phone, int sex, String position) {
		Account a = new Account();
		a.id = id;
		a.dealerId = did;
		a.name = name;
		a.phone = phone;
		a.pwd = appHash("123456");
		a.sex = sex;
		a.position = position;
		accounts.put(id, a);
		return a;
	}

	private static Template template(int id, int type, String content) {
		Template t = new Template();
		t.id = id;
		t.type = type;
		t.content = content;
		return t;
	}

	private Customer customer(int id, int sid, String name, String phone, String attr, String spec,
			int orderType, long orderTime) {
		Customer c = new Customer();
		c.id = id;
		c.sid = sid;
		c.did = accounts.get(sid).dealerId;
		c.name = name;
		c.phone = phone;
		c.phoneAttr = attr;
		Order o = new Order();
		o.id = 3000 + id - 1000;
		o.type = orderType;
		o.spec = spec;
		o.time = orderTime;
		c.orders.add(o);
		customers.put(id, c);
		return c;
	}

	private static void contact(Customer c, int type, long time, long duration) {
		Contact k = new Contact();
		k.type = type;
		k.time = time;
		k.duration = duration;
		c.contacts.add(k);
	}

	private void publicOrder(int id, int did, String name, String phone, String attr, String spec,
			int type, long time) {
		PublicOrder p = new PublicOrder();
		p.id = id;
		p.did = did;
		p.name = name;
		p.phone = phone;
		p.phoneAttr = attr;
		p.spec = spec;
		p.type = type;
		p.time = time;
		p.area = attr;
		publicOrders.add(p);
	}

	private void notice(int id, String title, String content, long time) {
		Notice n = new Notice();
		n.id = id;
		n.title = title;
		n.content = content;
		n.time = time;
		notices.add(n);
	}

	private void purchaseCode(String code, int did, String phone, String name, boolean used) {
		PurchaseCode p = new PurchaseCode();
		p.code = code;
		p.did = did;
		p.phone = phone;
		p.name = name;
		p.used = used;
		purchaseCodes.add(p);
	}
}
