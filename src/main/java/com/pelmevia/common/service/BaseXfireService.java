/*
 * Contract for one remote call by URL, namespace, method and parameters, returning a string.
 */
package com.pelmevia.common.service;

/**
 * Service接口类
 */
public interface BaseXfireService {
    public String callXfire( String url, String namespace, String method, String params);
}
