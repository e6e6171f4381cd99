/*
 * A SqlMaker with no overrides, giving a second maker class in another package.
 */
package com.pelmevia.testportlet.service.dao;

import com.pelmevia.common.maker.SqlMaker;

public class WidgetSqlMaker extends SqlMaker {
}
