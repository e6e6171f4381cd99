/*
 * A minimal persisted model for tests, mapping an id, name, quantity and date onto BaseModel with
 * mostly fixed or no-op behaviour.
 */
package com.pelmevia.testportlet.model;

import com.pelmevia.common.service.BaseModel;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Widget implements BaseModel<Widget> {
	private int _widget_id;
	private String _name;
	private int _qty;
	private Date _made;

	public Widget() {}
	public Widget(int id, String name, int qty) { this(id, name, qty, null); }
	public Widget(int id, String name, int qty, Date made) { _widget_id = id; _name = name; _qty = qty; _made = made; }
	public int getId() { return _widget_id; }
	public String getName() { return _name; }
	public int getQty() { return _qty; }
	public Date getMade() { return _made; }
	public Class<?> getModelClass() { return getClass(); }
	public String getModelClassName() { return getClass().getName(); }
	/**
	 * The key is the int id, boxed as an Integer.
	 */
	public Serializable getPrimaryKeyObj() { return _widget_id; }
	/**
	 * Throws ClassCastException unless pk is an Integer.
	 */
	public void setPrimaryKeyObj(Serializable pk) { _widget_id = (Integer) pk; }
	/**
	 * Copies the fields, but the Date is shared, not copied.
	 */
	public Object clone() { return new Widget(_widget_id, _name, _qty, _made); }
	public Map<String, Object> getModelAttributes() { return toHash(); }
	public void setModelAttributes(Map<String, Object> a) {}
	public boolean isNew() { return false; }
	public void setNew(boolean n) {}
	public void resetOriginalValues() {}
	public boolean isEscapedModel() { return false; }
	public Widget toEscapedModel() { return this; }
	public String toXmlString() { return null; }
	public int compareTo(Widget o) { return _widget_id - o._widget_id; }
	/**
	 * Keys use column names, so widget_id rather than id; getModelAttributes returns this map.
	 */
	public HashMap toHash() {
		HashMap<String, Object> h = new HashMap<String, Object>();
		h.put("widget_id", _widget_id);
		h.put("name", _name);
		h.put("qty", _qty);
		h.put("made", _made);
		return h;
	}
}
