/*
 * Holds a spec name, dealer name and series name, a dealer price, a guid price, and dealer, series
 * and spec ids as strings. Each field has a getter and a setter, and none is checked.
 */
package com.calbedor.dealers.im.model;

import java.io.Serializable;

/**
 * Every field is a String or a double, so serialization needs nothing beyond this class.
 */
public class TempSpec implements Serializable {

	private String specName;
	private String dealerName;
	/**
	 * Any double is accepted, including negatives or NaN; nothing here rounds or compares prices.
	 */
	private double dealerPrice;
	private double guidPrice;
	private String dealerId;
	private String seriesId;
	private String specId;
	private String seriesName;
	/**
	 * Arguments run specName, dealerName, dealerPrice, guidPrice, dealerId, seriesId, specId,
	 * seriesName; the three id strings sit side by side, so swapping them still compiles.
	 */
	public TempSpec(String specName,String dealerName,double dealerPrice,double guidPrice,String dealerId,String seriesId,String specId,String seriesName){
		this.specName = specName;
		this.dealerName = dealerName;
		this.dealerPrice = dealerPrice;
		this.guidPrice = guidPrice;
		this.dealerId = dealerId;
		this.seriesId = seriesId;
		this.specId = specId;
		this.seriesName = seriesName;
	}
	public String getSpecName() {
		return specName;
	}
	public void setSpecName(String specName) {
		this.specName = specName;
	}
	public String getDealerName() {
		return dealerName;
	}
	public void setDealerName(String dealerName) {
		this.dealerName = dealerName;
	}
	public double getDealerPrice() {
		return dealerPrice;
	}
	public void setDealerPrice(double dealerPrice) {
		this.dealerPrice = dealerPrice;
	}
	public double getGuidPrice() {
		return guidPrice;
	}
	public void setGuidPrice(double guidPrice) {
		this.guidPrice = guidPrice;
	}
	public String getDealerId() {
		return dealerId;
	}
	public void setDealerId(String dealerId) {
		this.dealerId = dealerId;
	}
	public String getSeriesId() {
		return seriesId;
	}
	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}
	public String getSpecId() {
		return specId;
	}
	public void setSpecId(String specId) {
		this.specId = specId;
	}
	
	public String getSeriesName() {
		return seriesName;
	}
	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	
	
}
