/*
 * Installs one shared LiferayEntityCacheUtil as the entity cache behind Liferay's EntityCacheUtil
 * and starts its sweep when the servlet is initialized. It then calls the initCaches hook, which
 * subclasses may override. destroy shuts the EhCache layer down and then stops the sweep.
 */
package com.pelmevia.common.servlet.cache;

import com.liferay.portal.kernel.dao.orm.EntityCacheUtil;
import com.pelmevia.common.util.liferayExt.LiferayEntityCacheUtil;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class CacheLoaderServlet implements Servlet {
	public void destroy() {
		LiferayEntityCacheUtil.EhCacheUtil.shutDown();
		LiferayEntityCacheUtil.stopSweep();
		System.out.println("************************destroy CacheLoader");
	}

	@Override
	public ServletConfig getServletConfig() {
		return null;
	}

	@Override
	public String getServletInfo() {
		return null;
	}
	
	private static LiferayEntityCacheUtil liferayCacheUtil = new LiferayEntityCacheUtil();

	@Override
	public void init(ServletConfig conf) throws ServletException {
		System.out.println("************************init CacheLoader start");
		// A new EntityCacheUtil is created only to call its setter with the shared instance.
		new EntityCacheUtil().setEntityCache(liferayCacheUtil);
		LiferayEntityCacheUtil.startSweep();
		initCaches();
		System.out.println("************************init CacheLoader over");
	}

	@Override
	public void service(ServletRequest request, ServletResponse response) throws ServletException,
			IOException {

	}
	/**
	 * Empty here. Overrides run after the cache is installed and the sweep has started.
	 */
	public void initCaches(){}
}
