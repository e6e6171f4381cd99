package com.pelmevia.testportlet.model;

import com.pelmevia.common.service.BaseModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Widget implements BaseModel<Widget> {
	private int _id;
	private String _name;
	private int _qty;

	public Widget() {}
	public Widget(int id, String name, int qty) { _id = id; _name = name; _qty = qty; }
	public int getId() { return _id; }
	public String getName() { return _name; }
	public int getQty() { return _qty; }
	public Class<?> getModelClass() { return getClass(); }
	public String getModelClassName() { return getClass().getName(); }
	public Serializable getPrimaryKeyObj() { return _id; }
	public void setPrimaryKeyObj(Serializable pk) { _id = (Integer) pk; }
	public Object clone() { return new Widget(_id, _name, _qty); }
	public Map<String, Object> getModelAttributes() { return toHash(); }
	public void setModelAttributes(Map<String, Object> a) {}
	public boolean isNew() { return false; }
	public void setNew(boolean n) {}
	public void resetOriginalValues() {}
	public boolean isEscapedModel() { return false; }
	public Widget toEscapedModel() { return this; }
	public String toXmlString() { return null; }
	public int compareTo(Widget o) { return _id - o._id; }
	public HashMap toHash() {
		HashMap<String, Object> h = new HashMap<String, Object>();
		h.put("id", _id);
		h.put("name", _name);
		h.put("qty", _qty);
		return h;
	}
}
