package com.calbedor.dealers.im.model;

/**
 * A car spec as kept in SharePreUtils: id, picture url, name and price.
 */
public class Spec {

	private String specId;
	private String img;
	private String specname;
	private float price;

	public Spec() {
	}

	public String getSpecId() {
		return specId;
	}

	public void setSpecId(String specId) {
		this.specId = specId;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSpecname() {
		return specname;
	}

	public void setSpecname(String specname) {
		this.specname = specname;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

}
