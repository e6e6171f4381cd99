package com.pelmevia.common.service;

import com.liferay.portal.NoSuchModelException;

import java.io.Serializable;
import java.util.List;

/**
 * 对象查询接口
 */
public interface BasePersistence<T extends BaseModel<T>> {

	/**
	 * Clearing the cache of one model also drops cached count and id-list results, because they
	 * may include that entity.
	 */
	public void clearCache();

	public void clearCache(List<T> models);

	@SuppressWarnings("unchecked")
	public void clearCache(T model);


	/**
	 * Returns the entity with the primary key or returns <code>null</code> if it
	 * could not be found.
	 * 
	 * @param primaryKey the primary key of the entity
	 * @return the entity with the primary key, or <code>null</code> if it could
	 *         not be found
	 */
	public abstract T fetchByPrimaryKey(Serializable primaryKey);

	/**
	 * Returns the entity with the primary key or throws a
	 * {@link com.liferay.portal.NoSuchModelException} if it could not be
	 * found.
	 *
	 * @param primaryKey the primary key of the entity
	 * @return the entity with the primary key
	 * @throws com.liferay.portal.NoSuchModelException if an entity
	 *         with the primary key could not be found
	 */
	public abstract T findByPrimaryKey(Serializable primaryKey)
			throws NoSuchModelException;

	/**
	 * Removes the entity with the primary key from the database.
	 *
	 * @param primaryKey the primary key of the entity
	 */
	public abstract T remove(Serializable primaryKey);

	/**
	 * Removes the entity from the database.
	 *
	 * @param entity the entity
	 */
	public abstract T remove(T entity);

	/**
	 * Updates the entity in the database.
	 *
	 * @param entity the entity
	 */
	public abstract T update(T entity);

    /**
     * The cnd string and params are handed to the DAO together, so the number of params must match
     * the placeholders in cnd.
     */
    public int count(String cnd, Object[] params);

    public int countAll();
    
    /**
     * start and end bound the result range, and findAll passes -1 for both to request every row;
     * order may be null.
     */
    public List<T> findByCnd(String condition, Object[] params,
            String order, int start, int end);
    
    public List<T> findByCnd(String condition, Object[] params,
             int start, int end);
    
    public List<T> findAll();
    
    public List<T> findAll(int start,int end) ;
    
    public void removeAll();
}
