/*
 * Customer entry for the contacts list that adds an importance flag and two converters, one from a
 * Customer and one from an Order. Each converter copies the source's fields, builds name pinyin
 * keys with PinyinUtil, and clears the flag. Each also sets contactday to a timestamp cut down to
 * a whole multiple of Constants.DAY.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.im.utils.StringUtils;
import com.calbedor.dealers.ui.tabs.pending.entity.Order;
import com.calbedor.dealers.util.PinyinUtil;

public class ContactCustomer extends Customer {

	private boolean importtant;

	public boolean isImporttant() {
		return importtant;
	}

	public void setImporttant(boolean importtant) {
		this.importtant = importtant;
	}

	/**
	 * Copies every field it sets from pc and then derives the pinyin keys from the name. When the
	 * note name is valid it derives the note keys from the note name; otherwise the note keys are
	 * copies of the name keys.
	 */
	public void fromPendingCustomer(Customer pc) {

		setCustomerId(pc.getCustomerId());
		setCustomerName(pc.getCustomerName());
		setContactday(pc.getContactday());
		setOrderId(pc.getOrderId());
		setOrderType(pc.getOrderType());
		setPhoneAttribute(pc.getPhoneAttribute());
		setIntention(pc.getIntention());
		setIntentionarea(pc.getIntentionarea());
		setSpec(pc.getSpec());
		setCustomerNoteName(pc.getCustomerNoteName());
		setCustomerPhone(pc.getCustomerPhone());
		setCustomerPhoto(pc.getCustomerPhoto());
		setCustomerType(pc.getCustomerType());
		setHasIM(pc.isHasIM());
		setContactnum(pc.getContactnum());
		setContacttime(pc.getContacttime());

		String firstname = PinyinUtil.toPinyinFirst(pc.getCustomerName());
		String adname = PinyinUtil.toPinyinAd(pc.getCustomerName());
		String allname = PinyinUtil.toPinyinAll(pc.getCustomerName());

		setPinyinfirt(firstname);
		setPinyinad(adname);
		setPinyinall(allname);

		// The note keys start as the name keys, so a customer without a note name still matches on
		// its name.
		setNotepinyinfirt(firstname);
		setNotepinyinad(adname);
		setNotepinyinall(allname);

		String notename = pc.getCustomerNoteName();
		if(StringUtils.isValid(notename)) {
			setNotepinyinfirt(PinyinUtil.toPinyinFirst(notename));
			setNotepinyinad(PinyinUtil.toPinyinAd(notename));
			setNotepinyinall(PinyinUtil.toPinyinAll(notename));
		}

		// The importance flag is not copied from pc and always ends up false.
		importtant = false;
		
		// truncate to the start of the day (ms)
		long day = pc.getContacttime() / Constants.DAY * Constants.DAY;
		// Overwrites the contactday copied earlier from pc. Integer division drops the remainder,
		// so a contacttime of 2.5 DAYs becomes 2 DAYs. The result is aligned to multiples of DAY
		// counted from the epoch, not to local midnight.
		setContactday(day);
	}

	/**
	 * Fills only the fields an Order provides; customerId, phone, photo, note name and intention
	 * keep their current values. hasIM is forced to false, and both sets of pinyin keys come from
	 * the order's customer name.
	 */
	public void fromOrder(Order order) {
		setCustomerName(order.getCname());
		setContactday(order.getDateTime());
		setOrderId(order.getOrderId());
		setOrderType(order.getOrderType());
		setPhoneAttribute(order.getPhoneAttribute());
		setIntentionarea(order.getIntentionarea());
		setSpec(order.getSpec());
		setHasIM(false);
		
		String firstname = PinyinUtil.toPinyinFirst(order.getCname());
		String adname = PinyinUtil.toPinyinAd(order.getCname());
		String allname = PinyinUtil.toPinyinAll(order.getCname());

		setPinyinfirt(firstname);
		setPinyinad(adname);
		setPinyinall(allname);

		setNotepinyinfirt(firstname);
		setNotepinyinad(adname);
		setNotepinyinall(allname);

		importtant = false;
		long day = order.getDateTime() / Constants.DAY *
				Constants.DAY;
		// Overwrites the raw date set earlier with the same DAY truncation, for example 3.7 DAYs
		// becomes 3 DAYs.
		setContactday(day);
	}
}
