package com.calbedor.dealers.entity;

/**
 * One row of the log table. The getters name the JSON keys of the log upload (fastjson).
 */
public class LogEntity {
	private int id;
	/**
	 * The time as text, yyyy-MM-dd HH:mm:ss.
	 */
	private String logtime;
	/**
	 * Milliseconds since the epoch; old logs are deleted and uploads chosen by it.
	 */
	private long time;
	/**
	 * One of Constants.OperateType.
	 */
	private int operatetype;
	private String source;
	private String info;
	private String nettype;
	private String remark;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogtime() {
		return logtime;
	}

	public void setLogtime(String logtime) {
		this.logtime = logtime;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getOperatetype() {
		return operatetype;
	}

	public void setOperatetype(int operatetype) {
		this.operatetype = operatetype;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getNettype() {
		return nettype;
	}

	public void setNettype(String nettype) {
		this.nettype = nettype;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
