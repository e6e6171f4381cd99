package com.pelmevia.testportlet.service;

import com.pelmevia.testportlet.model.Widget;

public class WidgetLocalServiceUtil {
	public static Widget updated;
	public static Widget updateWidget(Widget w) { updated = w; return w; }
}
