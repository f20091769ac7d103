package com.calbedor.dealers.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged list reply: rowcount, pagecount, pageindex and the rows of this page.
 */
public class BaseDataResult<T> {
	private int rowcount;
	private int pagecount;
	private int pageindex;
	private List<T> resourceList;

	public int getRowcount() {
		return rowcount;
	}

	public void setRowcount(int rowcount) {
		this.rowcount = rowcount;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public int getPageindex() {
		return pageindex;
	}

	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}

	public List<T> getResourceList() {
		return resourceList;
	}

	public void setResourceList(ArrayList<T> resourceList) {
		this.resourceList = resourceList;
	}
}
