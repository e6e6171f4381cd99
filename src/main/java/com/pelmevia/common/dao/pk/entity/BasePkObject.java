/*
 * Serializable base for key objects that expose their key values as a map.
 */
package com.pelmevia.common.dao.pk.entity;

import java.io.Serializable;
import java.util.HashMap;

public abstract  class BasePkObject<T> implements Serializable{
public abstract HashMap<String, Object> toPKHash();
}
