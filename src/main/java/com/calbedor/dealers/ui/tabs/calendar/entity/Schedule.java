package com.calbedor.dealers.ui.tabs.calendar.entity;

import com.calbedor.dealers.data.Constants;

import java.io.Serializable;

/**
 * A schedule (日程) with a customer, one row of the schedule table.
 */
public class Schedule implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int cid;
	/** 客户姓名 */
	private String cname;
	/** 客户备注名, read from the contact table; not stored with the schedule */
	private String cnotename;
	/** 试驾, 到店, 跟踪 or the text typed for 其他 */
	private String event;
	/** Constants.EventType: 1 试驾, 2 到店, 3 跟踪, 4 其他 */
	private int eventType = Constants.EventType.Shijia;
	private int year;
	/** 1 to 12 */
	private int month;
	private int day;
	/** "HH:mm" */
	private String time;
	/** the event time in ms */
	private long datetime;
	/** Constants.TimeRange: 1 to 4 the weekend slots, 5 a chosen time */
	private int timeRange;
	/** ms before the event to remind; 0 on time, -1 no reminder */
	private long remind = -1;

	/**
	 * A schedule can be stored once it has a customer, a time and an event.
	 */
	public boolean isVaild() {
		return cid > 0 && datetime > 0 && event != null;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getCnotename() {
		return cnotename;
	}

	public void setCnotename(String cnotename) {
		this.cnotename = cnotename;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public int getTimeRange() {
		return timeRange;
	}

	public void setTimeRange(int timeRange) {
		this.timeRange = timeRange;
	}

	public long getRemind() {
		return remind;
	}

	public void setRemind(long remind) {
		this.remind = remind;
	}
}
