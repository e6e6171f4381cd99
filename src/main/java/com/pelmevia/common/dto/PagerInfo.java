/*
 * Holds the paging settings, page 1 with 10 rows by default, and the total row count; the setters
 * return the object for chaining.
 */
package com.pelmevia.common.dto;

import java.io.Serializable;

public class PagerInfo implements Serializable{
	public final static int DEFAULT_PAGE_COUNT_10 = 10;
	public final static int DEFAULT_PAGE_COUNT_20 = 20;

	private int pageNumber = 1;
	private int pageSize = DEFAULT_PAGE_COUNT_10;
	
	private int pageCount = 0;
	private int totalCount = 0;

	boolean enabled = true;


	public int getPageNumber() {
		return pageNumber;
	}
	public PagerInfo setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
		return this;
	}
	public int getPageSize() {
		return pageSize;
	}
	public PagerInfo setPageSize(int pageSize) {
		this.pageSize = pageSize;
		return this;
	}
	public int getPageCount() {
		return pageCount;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public PagerInfo setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public PagerInfo setTotalCount(int totalCount) {
		this.totalCount = totalCount;
		// pageCount is derived only here, so set pageSize before the total. A size of zero gives
		// zero pages instead of dividing by zero.
		if(pageSize == 0){
			this.pageCount = 0;
		}else{
			// Rounds up: 25 rows at 10 per page gives 2 + 1 = 3 pages, and 20 rows gives exactly
			// 2.
			this.pageCount = totalCount/pageSize + 
					((totalCount%pageSize==0)?0:1);
		}
		return this;
	}
}
