/*
 * Wraps Liferay persistence access in static helpers that take a model class and a service object,
 * or a persistence instance, and can turn rows into maps keyed by field name. Most methods get the
 * persistence from the service object, then read, count, page, update or evict through it;
 * listModel sends each row through getModelHash. getLiferayModel and getLiferayModelHash work on
 * core portal models instead, through the static <Name>LocalServiceUtil and the <Name>Soap class.
 * The SQL helpers each open their own session from a BasePersistenceImpl, bind parameters in list
 * order and close the session in a finally block.
 */
package com.pelmevia.common.service;

import com.liferay.portal.kernel.dao.orm.DynamicQuery;
import com.liferay.portal.kernel.dao.orm.DynamicQueryFactoryUtil;
import com.liferay.portal.kernel.dao.orm.EntityCacheUtil;
import com.liferay.portal.kernel.dao.orm.QueryPos;
import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.dao.orm.SQLQuery;
import com.liferay.portal.kernel.dao.orm.Session;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.model.BaseModel;
import com.liferay.portal.model.CacheModel;
import com.liferay.portal.model.User;
import com.liferay.portal.service.persistence.BasePersistence;
import com.liferay.portal.service.persistence.impl.BasePersistenceImpl;
import com.pelmevia.common.handler.CommonErrorHandler;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static helpers that reach a model's persistence by reflection through a service object's public
 * "get<SimpleName>Persistence" method. Errors are printed through CommonErrorHandler or ignored,
 * so callers get null, 0 or an empty result instead of an exception; updateModel throws when the
 * database refuses the update.
 */
public class LiferayServiceUtil
{
	/**
	 * With a model, only that entity's cached copy is evicted; with a null model the persistence
	 * clears its whole cache. A reflection failure is printed and nothing is cleared.
	 */
	public static void clearCache(Class clz, BaseModel model, Object serviceImpl)
	{
		Method get;
		try
		{
			get = serviceImpl.getClass().getMethod("get" + clz.getSimpleName() + "Persistence");
			BasePersistence persistence = (BasePersistence) get.invoke(serviceImpl);
			if (model != null)
				persistence.clearCache(model);
			else
				persistence.clearCache();
		}
		catch (SecurityException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (NoSuchMethodException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (IllegalArgumentException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (IllegalAccessException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (InvocationTargetException e)
		{
			CommonErrorHandler.printException(e);
		}
	}
	
	/**
	 * Opens a session from impl only to clear and close it, then empties both the entity cache and
	 * its local cache. The session must be open for clear to act on it, so the order of the first
	 * three steps matters.
	 */
	public static void clearCache(BasePersistence impl)
	{
		Session session = impl.openSession();
		session.clear();
		impl.closeSession(session);

		EntityCacheUtil.clearCache();
		EntityCacheUtil.clearLocalCache();
	}
	
	/**
	 * Goes through fetchByPrimaryKey, so a missing row gives null rather than an exception. Every
	 * reflection failure or SystemException is printed and also yields null.
	 */
	public static BaseModel getModel(Class clz, Serializable primaryKey, Object serviceImpl)
	{
		try{
			Method get = serviceImpl.getClass().getMethod("get" + clz.getSimpleName() + "Persistence");
			BasePersistence persistence = (BasePersistence) get.invoke(serviceImpl);
			return persistence.fetchByPrimaryKey(primaryKey);
		}
		catch (SecurityException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (NoSuchMethodException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (IllegalArgumentException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (IllegalAccessException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (InvocationTargetException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (SystemException e)
		{
			CommonErrorHandler.printException(e);
		}
		
		return null;
	}

	/**
	 * Copies every declared field of the cache model into a map keyed by field name. The cache
	 * model class is looked up by convention: Foo becomes com.pelmevia.model.impl.FooCacheModel. Every
	 * failure is ignored, so the map may be empty or hold only the fields read before the error.
	 */
	public static HashMap getModelHash(Class clz, BaseModel model){
		HashMap hash = new HashMap();
		if (model == null) return hash;
		
		// Field values are read from this snapshot. If its runtime class is not the FooCacheModel
		// class loaded below, Field.get throws IllegalArgumentException, and the map stays empty.
		CacheModel cModel = model.toCacheModel();
		Class cacheModelClz;
		try
		{
			cacheModelClz = Class.forName("com.pelmevia.model.impl." + clz.getSimpleName() + "CacheModel");
			Field[] fields = cacheModelClz.getDeclaredFields();
			for(int i=0; i<fields.length; i++){
				String fName = fields[i].getName();
				Object v = fields[i].get(cModel);
				hash.put(fName, v);
			}
		}
		catch (ClassNotFoundException e){}
		catch (SecurityException e) {}
		catch (IllegalAccessException e) {}
		catch (IllegalArgumentException e) {}
		
		return hash;
	}
	
	public static List<BaseModel> listLiferayModel(Class clz, DynamicQuery dq) throws Exception{
		throw new Exception("not support");
	}
	
	/**
	 * Builds the call from two naming rules. For User, the return type of UserSoap.getPrimaryKey
	 * (for example long) picks the overload UserLocalServiceUtil.getUser(long), and reflection
	 * unboxes a Long key into it. A missing class or method, or a lookup that throws, is printed
	 * and gives null.
	 */
	public static BaseModel getLiferayModel(Class clz, Serializable primaryKey){
		try{
			String soapName = "com.liferay.portal.model." + clz.getSimpleName() + "Soap";
			Class soapModelClz = Class.forName(soapName);
			Method getPrimaryKey = soapModelClz.getMethod("getPrimaryKey");
			
			Class utilClz = Class.forName("com.liferay.portal.service." + clz.getSimpleName() + "LocalServiceUtil");
			Method get = utilClz.getMethod("get" + clz.getSimpleName(), getPrimaryKey.getReturnType());
			return (BaseModel) get.invoke(null, primaryKey);
		}
		catch (SecurityException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (NoSuchMethodException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (IllegalArgumentException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (IllegalAccessException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (InvocationTargetException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (ClassNotFoundException e)
		{
			CommonErrorHandler.printException(e);
		}
		
		return null;
	}
	
	/**
	 * Converts the model into its <Name>Soap form through the static toSoapModel(clz), then reads
	 * each declared Soap field through its getter. The map key drops the field's first character,
	 * and the getter name capitalizes the second: a field _screenName is read with getScreenName
	 * and stored under screenName.
	 */
	public static HashMap getLiferayModelHash(Class clz, BaseModel model){
		HashMap hash = new HashMap();
		if(model == null) return hash;
		
		try {
			String soapName = "com.liferay.portal.model." + clz.getSimpleName() + "Soap";
			Class soapModelClz = Class.forName(soapName);
			
			Method toSoapModel = soapModelClz.getMethod("toSoapModel", clz);
			Object soapModel = toSoapModel.invoke(null, model);
			
			Field[] fields = soapModelClz.getDeclaredFields();
			for(int i=0; i<fields.length; i++){
				String fName = fields[i].getName();
				
				Object v = null;
				// A getter that throws stores null for that key, and a missing getter prints its
				// message and also stores null. Either way, every declared field still gets a key.
				try{
					Method get = soapModelClz.getMethod("get" + fName.substring(1,2).toUpperCase() + fName.substring(2));
					v = get.invoke(soapModel);
				}catch(InvocationTargetException e){
					v = null;
				}catch (NoSuchMethodException e) {
					System.out.println(e.getMessage());
				}
				
				hash.put(fName.substring(1), v);
			}
		}
		catch (SecurityException e) {}
		catch (IllegalAccessException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (IllegalArgumentException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (NoSuchMethodException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (InvocationTargetException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (ClassNotFoundException e)
		{
			CommonErrorHandler.printException(e);
		}
		
		// For User, this runs after the reflection step even when a failure left the map empty. It
		// removes the digest, password, passwordModifiedDate and reminderQueryAnswer keys and sets
		// passwordEncrypted and passwordReset to false.
		if(clz.equals(User.class)){
			hash.remove("digest");
			hash.remove("password");
			hash.put("passwordEncrypted", false);
			hash.remove("passwordModifiedDate");
			hash.put("passwordReset", false);
			hash.remove("reminderQueryAnswer");
		}
		
		return hash;
	}
	
	/**
	 * Counts every row of clz with an unrestricted dynamic query and narrows the long count to
	 * int. Any reflection failure or SystemException silently returns 0, the same as an empty
	 * table.
	 */
	public static int cntModel(Class clz, Object serviceImpl){
		try{
			Method get = serviceImpl.getClass().getMethod("get" + clz.getSimpleName() + "Persistence");
			BasePersistence persistence = (BasePersistence) get.invoke(serviceImpl);
			
			DynamicQuery dq = DynamicQueryFactoryUtil.forClass(clz);
			return (int) persistence.countWithDynamicQuery(dq);
		}
		catch (NoSuchMethodException e)
		{}
		catch (SecurityException e) {}
		catch (IllegalAccessException e) {}
		catch (IllegalArgumentException e) {}
		catch (InvocationTargetException e) {}
		catch (SystemException e) {}
		
		return 0;
	}

	/**
	 * start and end go straight to findWithDynamicQuery as the row range, and each row becomes a
	 * getModelHash map in query order. Failures are silent and return the empty list.
	 */
	public static List<HashMap> listModel(Class clz, int start, int end, Object serviceImpl){
		List<HashMap> list = new ArrayList<HashMap>();
		try{
			Method get = serviceImpl.getClass().getMethod("get" + clz.getSimpleName() + "Persistence");
			BasePersistence persistence = (BasePersistence) get.invoke(serviceImpl);
			
			DynamicQuery dq = DynamicQueryFactoryUtil.forClass(clz);
			List tlist = persistence.findWithDynamicQuery(dq, start, end);
			for(int i=0; i<tlist.size(); i++)
				list.add(getModelHash(clz, (BaseModel)tlist.get(i)));
			return list;
		}
		catch (NoSuchMethodException e)
		{}
		catch (SecurityException e) {}
		catch (IllegalAccessException e) {}
		catch (IllegalArgumentException e) {}
		catch (InvocationTargetException e) {}
		catch (SystemException e) {}
		
		return list;
	}
	
	/**
	 * A reflection failure is only printed and the update is skipped. A SystemException from the
	 * update is printed and then rethrown wrapped in RuntimeException, so the caller sees it.
	 */
	public static void updateModel(Class clz, BaseModel model, Object serviceImpl)
	{
		Method get;
		try
		{
			get = serviceImpl.getClass().getMethod("get" + clz.getSimpleName() + "Persistence");
			BasePersistence persistence = (BasePersistence) get.invoke(serviceImpl);
			persistence.update(model, true);
		}
		catch (SecurityException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (NoSuchMethodException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (IllegalArgumentException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (IllegalAccessException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (InvocationTargetException e)
		{
			CommonErrorHandler.printException(e);
		}
		catch (SystemException e)
		{
			CommonErrorHandler.printException(e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * A failed persistence lookup leaves persistence null, and a non-empty pkList then throws
	 * NullPointerException. Keys with no row, or whose read failed, add null, so the result has the
	 * same size and order as pkList.
	 */
	public static <T extends BaseModel, KT extends Serializable> List<T> getModels(Class clz, List<KT> pkList, Object serviceImpl)
	{
		List<T> list = new ArrayList<T>();
		BasePersistence persistence = null;
		
		Method get;
		try
		{
			get = serviceImpl.getClass().getMethod("get" + clz.getSimpleName() + "Persistence");
			persistence = (BasePersistence) get.invoke(serviceImpl);
		}
		catch (SecurityException e)
		{
		}
		catch (NoSuchMethodException e)
		{
		}
		catch (IllegalArgumentException e)
		{
		}
		catch (IllegalAccessException e)
		{
		}
		catch (InvocationTargetException e)
		{
		}
		
		for (int i = 0; i < pkList.size(); i++)
		{
			try
			{
				list.add((T) persistence.fetchByPrimaryKey(pkList.get(i)));
			}
			catch (SystemException e)
			{
				CommonErrorHandler.printException(e);
				list.add(null);
			}
		}
		
		return list;
	}
	
	/**
	 * Returns the row count that executeUpdate reports. Parameters bind in list order, and a null
	 * list binds nothing. Any failure prints the SQL and returns 0, and the finally block always
	 * reaches closeSession.
	 */
	public static int executeSql(String sql, List<Object> params, BasePersistenceImpl impl){
		Session session = null;
		int line = 0;
		
		try {
			session = impl.openSession();
			SQLQuery q = session.createSQLQuery(sql);
			
			if(params != null){
				QueryPos qPos = QueryPos.getInstance(q);
				for(Object o : params)
					qPos.add(o);
			}
			
			line = q.executeUpdate();
		}catch(Exception e){
			System.out.println("executeSql error, sql:" + sql);
			CommonErrorHandler.printException(e);
		}finally{
			impl.closeSession(session);
		}
		
		return line;
	}
	
	/**
	 * Delegates unchanged to findSql, so paging and failure handling are the same.
	 */
	public static List findPKSql(String sql, List<Object> params, int start, int end, BasePersistenceImpl impl)
	{
		return findSql(sql, params, start, end, impl);
	}
	
	/**
	 * QueryUtil.list applies start and end through impl's dialect, so only that range of rows is
	 * returned. The result is null, not an empty list, when opening the session, building the
	 * query or running it fails.
	 */
	public static List findSql(String sql, List<Object> params, int start, int end, BasePersistenceImpl impl){

		Session session = null;
		List list = null;
		
		try {
			session = impl.openSession();
			SQLQuery q = session.createSQLQuery(sql);
			
			if(params != null){
				QueryPos qPos = QueryPos.getInstance(q);
				for(Object o : params)
					qPos.add(o);
			}
			
			list = QueryUtil.list(q, impl.getDialect(), start, end);
		}catch(Exception e){
			System.out.println("executeSql error, sql:" + sql);
			CommonErrorHandler.printException(e);
		}finally{
			impl.closeSession(session);
		}
		
		return list;
	}
	
	/**
	 * Requests the range 0 to 1, so at most one row comes back, and returns its first element. No
	 * row and any failure both give null, so a caller cannot tell the two apart.
	 */
	public static Object findObjectSql(String sql, List<Object> params, BasePersistenceImpl impl){
		Session session = null;
		Object obj = null;
		
		try {
			session = impl.openSession();
			SQLQuery q = session.createSQLQuery(sql);
			
			if(params != null){
				QueryPos qPos = QueryPos.getInstance(q);
				for(Object o : params)
					qPos.add(o);
			}
			
			List list = QueryUtil.list(q, impl.getDialect(), 0, 1);
			if(list == null || list.size() == 0) return obj;
			obj = list.get(0);
		}catch(Exception e){
			System.out.println("executeSql error, sql:" + sql);
			CommonErrorHandler.printException(e);
		}finally{
			impl.closeSession(session);
		}
		
		return obj;
		
	}
}
