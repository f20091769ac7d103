package com.calbedor.dealers.entity;

/**
 * One queued intention change of a customer, waiting to be uploaded. _id is its row key.
 */
public class IntentionBackEntity {
	private int _id;
	private int cid;
	private String cintention;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getCintention() {
		return cintention;
	}

	public void setCintention(String cintention) {
		this.cintention = cintention;
	}
}
