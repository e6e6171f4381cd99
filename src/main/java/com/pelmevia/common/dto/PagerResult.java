/*
 * Carries one page of results in obj, together with paging numbers copied from a PagerInfo.
 */
package com.pelmevia.common.dto;

import java.io.Serializable;
import java.util.HashMap;

public class PagerResult<T> extends PagerInfo implements Serializable{
	public PagerResult(PagerInfo pi) {
		if(pi!=null) {
			// setTotalCount goes last so that pageCount is derived from the copied page size; a
			// null source leaves the defaults.
			this.setPageNumber(pi.getPageNumber())
			.setPageSize(pi.getPageSize())
			.setEnabled(pi.isEnabled())
			.setTotalCount(pi.getTotalCount());
		}
	}
	private T obj;

	public T getObj() {
		return obj;
	}

	public void setObj(T obj) {
		this.obj = obj;
	}

	@SuppressWarnings("rawtypes")
	public HashMap toHash(){
		// The enabled flag is left out of the map.
		HashMap hash = new HashMap();
		hash.put("pageNumber", this.getPageNumber());
		hash.put("pageSize", this.getPageSize());
		hash.put("pageCount", this.getPageCount());
		hash.put("totalCount", this.getTotalCount());
		
		hash.put("obj", this.getObj());
		return hash;
	}
}
