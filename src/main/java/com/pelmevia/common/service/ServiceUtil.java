/*
 * Finds a model's service impl, static LocalServiceUtil and mapper classes by deriving their names
 * from the model's package and simple name. It then uses them to read, count, page, update and
 * serialize models. The persistence path (getServicePersistence over getServiceImpl) is tried
 * first, and getLocalServiceUtil is consulted only when no persistence is found. encodeModel and
 * decodeModel turn a model into a JSON array ordered by the mapper's column fields and back, so
 * both sides must agree on that column order.
 */
package com.pelmevia.common.service;

import com.pelmevia.common.dao.mapper.BaseMapper;
import com.pelmevia.common.dto.PagerInfo;
import com.pelmevia.common.dto.PagerResult;
import com.pelmevia.common.handler.CommonErrorHandler;
import com.pelmevia.common.util.JsonUtil;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceUtil
{
	/**
	 * Creates a new service impl on every call and asks it for get<SimpleName>Persistence. A
	 * missing impl gives null; a reflection failure is printed and also gives null.
	 */
	private static BasePersistence getServicePersistence(Class clz)
	{
		BasePersistence persistence = null;
		Object serviceImpl = getServiceImpl(clz);
		if (serviceImpl == null) return null;
		
		try
		{
			Method get = serviceImpl.getClass().getMethod("get" + clz.getSimpleName() + "Persistence");
			persistence = (BasePersistence) get.invoke(serviceImpl);
		}
		catch (NoSuchMethodException e) {CommonErrorHandler.printException(e);}
		catch (SecurityException e) {CommonErrorHandler.printException(e);}
		catch (IllegalAccessException e) {CommonErrorHandler.printException(e);}
		catch (IllegalArgumentException e) {CommonErrorHandler.printException(e);}
		catch (InvocationTargetException e) {CommonErrorHandler.printException(e);}
		
		return persistence;
	}
	
	/**
	 * Cuts the package at its last .model: for x.model.Order it loads
	 * x.service.impl.OrderLocalServiceImpl through its no-argument constructor. A missing class
	 * gives null silently. A package without .model makes substring throw
	 * StringIndexOutOfBoundsException, which is not caught here.
	 */
	private static Object getServiceImpl(Class clz)
	{
		Object serviceImpl = null;
		Class sClz = null;
		try
		{
			String packagePath = clz.getPackage().getName();
			packagePath = packagePath.substring(0, packagePath.lastIndexOf(".model"));
			sClz = Class.forName(packagePath + ".service.impl." + clz.getSimpleName() + "LocalServiceImpl");
		}
		catch (ClassNotFoundException e)
		{
		}
		
		if(sClz != null){
			try
			{
				serviceImpl = sClz.newInstance();
			}
			catch (InstantiationException e)
			{
				CommonErrorHandler.printException(e);
			}
			catch (IllegalAccessException e)
			{
				CommonErrorHandler.printException(e);
			}
		}
		return serviceImpl;
	}
	
	/**
	 * Uses the same package rule, but returns the class x.service.<Name>LocalServiceUtil without
	 * instantiating it, because its methods are called statically.
	 */
	private static Class getLocalServiceUtil(Class clz)
	{
		Class sClz = null;
		try
		{
			String packagePath = clz.getPackage().getName();
			packagePath = packagePath.substring(0, packagePath.lastIndexOf(".model"));
			sClz = Class.forName(packagePath + ".service." + clz.getSimpleName() + "LocalServiceUtil");
		}
		catch (ClassNotFoundException e)
		{
		}
		return sClz;
	}
	
	/**
	 * Uses the same package rule and returns a fresh x.service.dao.mapper.<Name>Mapper instance.
	 * It returns null when the class is absent or cannot be instantiated.
	 */
	private static Object getMapper(Class clz)
	{
		Object mapper = null;
		Class sClz = null;
		try
		{
			String packagePath = clz.getPackage().getName();
			packagePath = packagePath.substring(0, packagePath.lastIndexOf(".model"));
			sClz = Class.forName(packagePath + ".service.dao.mapper." + clz.getSimpleName() + "Mapper");
		}
		catch (ClassNotFoundException e)
		{
		}
		
		if(sClz != null){
			try
			{
				mapper = sClz.newInstance();
			}
			catch (InstantiationException e)
			{
				CommonErrorHandler.printException(e);
			}
			catch (IllegalAccessException e)
			{
				CommonErrorHandler.printException(e);
			}
		}
		return mapper;
	}
	
	/**
	 * When no persistence is found but a LocalServiceUtil exists, the lookup is refused with a
	 * RuntimeException. The caller gets null only when neither exists.
	 */
	public static BaseModel getModel(Class clz, Serializable primaryKey)
	{
		BasePersistence persistence = getServicePersistence(clz);
		if(persistence != null)
			return persistence.fetchByPrimaryKey(primaryKey);
		
		Class serviceUtil = getLocalServiceUtil(clz);
		if(serviceUtil != null)
			throw new RuntimeException("not support");
		
		return null;
	}

	public static HashMap getModelHash(Class clz, BaseModel model)
	{
		HashMap hash = new HashMap();
		if(model == null) return hash;
		
		return model.toHash();
	}

	/**
	 * Passes a null condition and an empty parameter array, and returns 0 when clz has no
	 * persistence.
	 */
	public static int cntModel(Class clz)
	{
		BasePersistence persistence = getServicePersistence(clz);
		if(persistence != null){
			return persistence.count(null, new Object[0]);
		}
		return 0;
	}

	public static List<HashMap> listModel(Class clz, int start, int end)
	{
		List<HashMap> list = new ArrayList<HashMap>();
		BasePersistence persistence = getServicePersistence(clz);
		
		// A model without a persistence gives an empty list, as cntModel gives 0.
		if (persistence == null) return list;
		List tlist = persistence.findByCnd(null, new Object[0], start, end);
		for (int i = 0; i < tlist.size(); i++)
			list.add(getModelHash(clz, (BaseModel) tlist.get(i)));
		return list;
	}

	/**
	 * Persistence takes priority. When neither a persistence nor a LocalServiceUtil is found, the
	 * method returns without updating anything.
	 */
	public static void updateModel(Class clz, BaseModel model)
	{
		BasePersistence persistence = getServicePersistence(clz);
		if(persistence != null){
			persistence.update(model);
			return;
		}
		
		// The fallback calls the static update<Name>(clz) on the LocalServiceUtil. A failure, or a
		// missing method, is thrown to the caller.
		Class serviceUtil = getLocalServiceUtil(clz);
		if(serviceUtil != null){
			try
			{
				Method m = serviceUtil.getMethod("update" + clz.getSimpleName(),clz);
				m.invoke(null, model);
			}
			catch (SecurityException e) {throw new RuntimeException(e);}
			catch (NoSuchMethodException e) {throw new RuntimeException(e);}
			catch (IllegalArgumentException e) {throw new RuntimeException(e);}
			catch (IllegalAccessException e) {throw new RuntimeException(e);}
			catch (InvocationTargetException e) {throw new RuntimeException(e.getTargetException());}
		}
		
	}

	public static <T extends BaseModel, KT extends Serializable> List<T> getModels(Class clz, List<KT> pkList)
	{
		List<T> list = new ArrayList<T>();
		BasePersistence persistence = getServicePersistence(clz);
		// Missing keys, or a model without a persistence, add null entries, so positions match pkList.
		for (int i = 0; i < pkList.size(); i++)
			list.add(persistence == null ? null : (T) persistence.fetchByPrimaryKey(pkList.get(i)));
		return list;
	}

	/**
	 * Keeps idResult's page number, page size and total count, and replaces each id with its model
	 * map in the same order. Each id goes through getModel, which builds a new service impl per
	 * call.
	 */
	public static <T extends Serializable> PagerResult<List<HashMap>> getModelHashRtFromIdResult(PagerResult<List<T>> idResult,
			Class<? extends BaseModel> clz)
	{
		PagerResult<List<HashMap>> rt = new PagerResult(new PagerInfo().setPageNumber(idResult.getPageNumber())
				.setPageSize(idResult.getPageSize()));
		List<HashMap> list = new ArrayList<HashMap>();
		
		for (Serializable id : idResult.getObj())
		{
			BaseModel m = ServiceUtil.getModel(clz, id);
			// An id with no model gives an empty map, as getModelHash does.
			HashMap map = getModelHash(clz, m);
			list.add(map);
		}
		rt.setObj(list);
		rt.setTotalCount(idResult.getTotalCount());
		return rt;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static String encodeModel(BaseMapper mapper, HashMap hash)
	{
		// Values are taken in the mapper's column order, so keys absent from hash become null
		// entries: columns [id, name] with hash {name=a, id=3} encode as [3,"a"].
		List keys = mapper.getAllColumnFields();
		List list = new ArrayList();
		for (int i = 0; i < keys.size(); i++)
			list.add(hash.get(keys.get(i)));
		
		return JsonUtil.toJsonString(list);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static String encodeModel(Class clz, BaseModel model)
	{
		BaseMapper mapper = (BaseMapper) getMapper(clz);
		if (mapper == null)
			return null;
		HashMap<String, Object> hash = model.toHash();
		return encodeModel(mapper, hash);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static HashMap decodeModel(BaseMapper mapper, String s)
	{
		List keys = mapper.getAllColumnFields();
		List list = JsonUtil.toObject(s, List.class);
		// A JSON array whose length differs from the column count gives null rather than pairing
		// values with the wrong columns.
		if (keys.size() != list.size()){
			return null;
		}
		HashMap hash = new HashMap();
		for (int i = 0; i < keys.size(); i++)
			hash.put(keys.get(i), list.get(i));
		return hash;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static BaseModel decodeModel(Class clz, String s)
	{
		// Returns null when no mapper class exists for clz. Otherwise the decoded map, which is
		// null on a length mismatch, is passed to parseFromHash.
		BaseMapper mapper = (BaseMapper) getMapper(clz);
		if (mapper == null)
			return null;
		return (BaseModel) mapper.parseFromHash(decodeModel(mapper, s));
	}
}
