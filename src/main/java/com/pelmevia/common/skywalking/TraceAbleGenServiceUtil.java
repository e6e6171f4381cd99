/*
 * Declares an empty interface with no methods, constants or supertypes.
 */
package com.pelmevia.common.skywalking;

public interface TraceAbleGenServiceUtil {

}
