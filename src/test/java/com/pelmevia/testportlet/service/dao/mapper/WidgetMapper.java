/*
 * Maps Widget to table ps_widget, keyed on widget_id, with name, qty and made as the other
 * columns.
 */
package com.pelmevia.testportlet.service.dao.mapper;

import com.pelmevia.common.dao.mapper.BaseMapper;
import com.pelmevia.testportlet.model.Widget;

import java.util.*;

public class WidgetMapper extends BaseMapper<Widget> {
	protected Widget getPojo() { return new Widget(); }
	/**
	 * Column widget_id maps to field id, in a fresh mutable table on each call.
	 */
	public Hashtable<String, String> getDbColumnFieldMapping() { return new Hashtable<String, String>(Map.of("widget_id", "id")); }
	public String getTableName() { return "ps_widget"; }
	public String getPKColumn() { return "widget_id"; }
	public List<String> getColumnFields() { return new ArrayList<String>(Arrays.asList("name", "qty", "made")); }
}
