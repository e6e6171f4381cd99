/*
 * Runtime-visible marker annotation for types and methods; it declares no elements.
 */
package com.pelmevia.common.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)  
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Servable
{

}
