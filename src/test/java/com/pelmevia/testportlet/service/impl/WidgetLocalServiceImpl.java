/*
 * Exposes a persistence object held in a static field, so every instance returns the same one.
 */
package com.pelmevia.testportlet.service.impl;

import com.pelmevia.testportlet.service.persistence.WidgetPersistenceImpl;

public class WidgetLocalServiceImpl {
	public static WidgetPersistenceImpl persistence;
	public WidgetPersistenceImpl getWidgetPersistence() { return persistence; }
}
