package com.calbedor.dealers.entity;

/**
 * One queued mark or unmark of an important customer, waiting to be uploaded. _id is its row key.
 */
public class ImportantBackEntity {
	private int _id;
	private int cId;
	/**
	 * 1 marks the customer, 0 removes the mark.
	 */
	private int isMain;

	public int get_Id() {
		return _id;
	}

	public void set_Id(int _id) {
		this._id = _id;
	}

	public int getcId() {
		return cId;
	}

	public void setcId(int cId) {
		this.cId = cId;
	}

	public int getIsMain() {
		return isMain;
	}

	public void setIsMain(int isMain) {
		this.isMain = isMain;
	}
}
