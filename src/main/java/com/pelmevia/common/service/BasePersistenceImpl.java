/*
 * Generic persistence layer that sends reads and writes to the DAO returned by getDao and, when
 * entityCacheEnabled returns true, keeps a Redis cache through JedisUtil. Entities are cached one
 * per key as JSON of the mapper's hash. Count results and lists of primary-key hashes are cached
 * under keys built from an MD5 of the query arguments. A list query resolves its cached keys
 * through listPojoByPkHash, which loads only the cache misses from the DAO. Any write drops the
 * changed entity's key and every cached count and id list for this class.
 */
package com.pelmevia.common.service;

import com.liferay.portal.NoSuchModelException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.pelmevia.common.dao.BaseDao;
import com.pelmevia.common.dao.mapper.BaseMapper;
import com.pelmevia.common.util.EncryptorUtil;
import com.pelmevia.common.util.JedisUtil;
import com.pelmevia.common.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasePersistenceImpl<T extends BaseModel<T>> implements
		BasePersistence<T> {
	
	/**
	 * 默认按表名来当对象缓存的分类名,是唯一的
	 * 子类可以自己定制此方法的值
	 * @return
	 */
	public String entityCacheClassName(){
		// Every cache key for this class is namespaced by this value; for example table user gives
		// t.user, and an entity with key 5 is stored as entity_t.user_key_5.
		return "t."+getDao().getMapper().getTableName();
	}

    /**
     * The cache is off by default, so every method goes straight to the DAO unless a subclass
     * overrides this to return true.
     */
    public boolean entityCacheEnabled() {
        return false;
    }

	@Override
	public void clearCache() {
		if(!entityCacheEnabled()){
			return;
		}
		clearRefCache();
		JedisUtil.poolRemoveKeyByPattern("entity_"+entityCacheClassName()+"_key_*");
	}

	@Override
	public void clearCache(List<T> models) {
		if(!entityCacheEnabled()){
			return;
		}
		for(T t:models){
			clearCache(t);
		}
	}
	

	@Override
	public void clearCache(T t) {
		if(!entityCacheEnabled()){
			return;
		}
		String key = getCacheKey(t);
		JedisUtil.poolRemove(key);
		clearRefCache();
	}

	/**
	 * Cached counts and id lists come from arbitrary conditions, so a change to one entity could
	 * alter any of them, and they are all dropped together.
	 */
	private void clearRefCache(){
		JedisUtil.poolRemoveKeyByPattern("count.count_"+entityCacheClassName()+"_cnd_*");
		JedisUtil.poolRemoveKeyByPattern("find.ids_"+entityCacheClassName()+"_cnd_*");
	}
	public void cacheResult(T t) {
		if(!entityCacheEnabled()){
			return;
		}
		String key = getCacheKey(t);
		JedisUtil.poolSet(key, JsonUtil.toJsonString(getDao().getMapper().toHash(t)));
	}

	@SuppressWarnings("unchecked")
	@Override
	public T fetchByPrimaryKey(Serializable primaryKey) {
		// The key is built even when caching is off, and building it calls getDao, so getDao must
		// be implemented.
		String key = getCacheKey(primaryKey);
		T t = null;
		if(entityCacheEnabled()){
			t = getCacheObj(key);
		}
		if(t==null){
			// A null result is not cached, so repeated lookups of a missing key reach the database
			// each time.
			t = (T) getDao().getPojo(primaryKey);
			if(t!=null&&entityCacheEnabled()){
				JedisUtil.poolSet(key, JsonUtil.toJsonString(getDao().getMapper().toHash(t)));
			}
		}
		return t;
	}

	@Override
	public T findByPrimaryKey(Serializable primaryKey)
			throws NoSuchModelException {
		T t = fetchByPrimaryKey(primaryKey);
		if(t==null){
			throw new NoSuchModelException();
		}
		return t;
	}

	@Override
	public T remove(Serializable primaryKey) {
		boolean rt = getDao().removePojo(primaryKey);
		if(rt&&entityCacheEnabled()){
			String key = getCacheKey(primaryKey);
			JedisUtil.poolRemove(key);
			clearRefCache();
		}
		// The result is null whether or not a row was removed.
		return null;
	}

	@Override
	public T remove(T model) {
		return remove(model.getPrimaryKeyObj());
	}

	@Override
	public void removeAll() {
		// The condition 1=1 matches every row.
		boolean rt = getDao().removePojo("1=1", new Object[]{});
		if(rt&&entityCacheEnabled()){
			clearCache();
		}
	}

	@Override
	public T update(T model) {
		boolean rt = getDao().savePojo(model);
		if(rt&&entityCacheEnabled()){
			clearCache(model);
		}
		// The entry was invalidated just above, so this re-fetch reads the stored row and caches
		// it again.
		return fetchByPrimaryKey(model.getPrimaryKeyObj());
	}
	private static Log _log = LogFactoryUtil.getLog(BasePersistenceImpl.class);
	@Override
	public int count(String cnd, Object[] params) {
		int cnt = 0;
		if(!entityCacheEnabled()){
			return getDao().count(cnd, params);
		}
		// The key is an MD5 of the JSON of the condition and parameter values, so calls with equal
		// arguments share one cached count.
		String cacheKey = "count.count_"+entityCacheClassName()+"_cnd_md5_"+EncryptorUtil.encode("MD5", JsonUtil.toJsonString(new Object[]{cnd,params}));
		String cv = JedisUtil.poolGet(cacheKey);
		if(cv != null ){
			cnt = Integer.parseInt(cv);
		}else {
			cnt = getDao().count(cnd, params);
			JedisUtil.poolSet(cacheKey, String.valueOf(cnt));
		}
		return cnt;
	}
	
	@Override
	public int countAll() {
		return count(null,new Object[]{});
	}
	
	@Override
	public List<T> findByCnd(String condition, Object[] params, String order,
			int start, int end) {
		if(!entityCacheEnabled()){
			return getDao().searchPojo(condition, params, order, start, end);
		}
		// Only primary-key hashes are cached here, not the entities themselves. Updating one
		// entity therefore needs only its own key and these id lists to be dropped.
		String cacheKey = "find.ids_"+entityCacheClassName()+"_cnd_md5_"+EncryptorUtil.encode("MD5", JsonUtil.toJsonString(new Object[]{condition,params,order,start,end}));
		List<HashMap<String,Object>> keys = null;
		String cv = JedisUtil.poolGet(cacheKey);
		if(cv != null){
			HttpServiceUtil.ClassGener<List<HashMap<String,Object>>> cg = new BaseMapper.KeyHashListMapperGener();
			cg = cg.fromJson(cv);
			keys = cg.getTarget();
		}else {
			keys = getDao().searchPkHash(condition,params,order,start,end);

			HttpServiceUtil.ClassGener<List<HashMap<String,Object>>> cg = new BaseMapper.KeyHashListMapperGener();
			cg.setTargetObject(keys);
			JedisUtil.poolSet(cacheKey, JsonUtil.toJsonString(cg));
		}
		return listPojoByPkHash(keys);
	}
	
	@Override
	public List<T> findByCnd(String condition, Object[] params, int start,
			int end) {
		return findByCnd(condition,params,null,start,end);
	}
	
	@Override
	public List<T> findAll() {
        // Both bounds are -1; how the DAO reads them is left to the DAO.
        return findAll(-1,-1);
	}
	
	@Override
	public List<T> findAll(int start, int end) {
		return findByCnd(null, new Object[]{}, start, end);
	}  
	
	

	 /**
     * 根据主键对象Hash对象列表查询关联对象列表，此类方法做了cache使用
     * @param keys
     * @return
     */
    @SuppressWarnings("unchecked")
    public List<T> listPojoByPkHash(List<HashMap<String,Object>> keys){
    	if(!entityCacheEnabled()){
			return getDao().listPojoByPkHash(keys);
		}
    	List<String> strKeys = new ArrayList<String>();
    	HashMap<String,T> modelHash = new HashMap<String,T>();
    	List<HashMap<String,Object>> dbKeys = new ArrayList();
    	for(int i = 0;i<keys.size();i++){
    		String key = getCacheKey(keys.get(i));
    		strKeys.add(key);
    		T t = getCacheObj(key);
    		if(t != null){
    			modelHash.put(key, t);
    		}else {
    			dbKeys.add(keys.get(i));
    		}
    	}
    	// Only the cache misses are queried, and each loaded row is cached and indexed by its key.
    	List<T> rt = getDao().listPojoByPkHash(dbKeys);
    	for(T t:rt){
    		String key = getCacheKey(t);
    		cacheResult(t);
    		modelHash.put(key, t);
    	}
    	List<T> list = new ArrayList<T>();
    	// The result keeps the order of the input keys; a key with no cached or loaded entity
    	// leaves a null element.
    	for(int i =0;i<strKeys.size();i++){
    		list.add(modelHash.get(strKeys.get(i)));
    	}
    	// The hit rate uses integer division: 10 keys with 3 misses gives 100-100*3/10=70; an
    	// empty key list reports 100.
    	System.out.println("BasePersistence["+entityCacheClassName()+"].listPojoByPkHash"+" keys.len:"+keys.size()+",dbKeys.len:"+dbKeys.size()+",retultCnt:"+list.size()+",cache-hit:"+(keys.isEmpty()?100:100-100*dbKeys.size()/keys.size())+"%");
        return list;
    }
    
    
	//子类需要实现的方法，提供一个通用的PojoDao对象操作
	protected BaseDao<T> getDao(){
		// Every method reaches the DAO through this call, so subclasses must override it.
		throw new UnsupportedOperationException();
	}
	
	

	//--------
	//定制 CacheKey方法区
	
	protected final String getCacheKey(HashMap<String,Object> pkHash){
		BaseMapper mapper = getDao().getMapper();
		// The hash is normalised by the mapper before its values are read.
		pkHash = BaseDao.MultiPkSqlCommand.parseHash(pkHash, mapper);
		if(!mapper.multiPkColumn()){
			//单主键
			return "entity_"+entityCacheClassName()+"_key_"+pkHash.get(mapper.getPKColumn());
		} else {
			//多主键
			List values = new ArrayList();
			// Composite key columns come comma-separated. Their values are collected in column
			// order, serialised to JSON and hashed with MD5, so columns a,b with values 1 and x
			// hash the JSON array of those two values.
			String[] columns = mapper.getPKColumn().split(",");
			for(int i=0;i<columns.length;i++){
				values.add(pkHash.get(columns[i]));
			}
			return "entity_"+entityCacheClassName()+"_key_md5_"+EncryptorUtil.encode("MD5",JsonUtil.toJsonString(values));
		}
	}

	protected final String getCacheKey(T t){
		return getCacheKey(t.getPrimaryKeyObj());
	}
	
	/**
	 * For a single-column key, the key object's string form is appended directly.
	 */
	protected final String getCacheKey(Serializable primaryKey){
		BaseMapper mapper = getDao().getMapper();
		if(!mapper.multiPkColumn()){
			//单主键
			return "entity_"+entityCacheClassName()+"_key_"+primaryKey;
		} else {
			//多主键
			HashMap<String, Object> pkHash = BaseDao.MultiPkSqlCommand.parseHash(primaryKey, mapper);
			return getCacheKey(pkHash);
		}
	}

	@SuppressWarnings("unchecked")
	protected final T  getCacheObj(String key){
		String cv = JedisUtil.poolGet(key);
		if(cv != null){
			// The cached JSON is read back into a Map, and the mapper rebuilds the model from it,
			// reversing the toHash step used when caching.
			return (T) getDao().getMapper().parseFromHash((Map)JsonUtil.toObject(cv, Map.class));
		}
		return null;
	}
}
