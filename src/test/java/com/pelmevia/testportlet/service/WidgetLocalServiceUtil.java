/*
 * Records the last widget passed to updateWidget, rejecting one without a name first.
 */
package com.pelmevia.testportlet.service;

import com.pelmevia.testportlet.model.Widget;

public class WidgetLocalServiceUtil {
	public static Widget updated;
	public static Widget updateWidget(Widget w) {
		if (w.getName() == null) throw new IllegalArgumentException("no name");
		updated = w;
		return w;
	}
}
