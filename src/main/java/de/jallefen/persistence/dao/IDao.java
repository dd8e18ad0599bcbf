package de.jallefen.persistence.dao;

import de.jallefen.entity.persistence.IPersistableEntity;

import java.util.List;

public interface IDao<T extends IPersistableEntity, K> {

    /**
     * save (update if exists, insert otherwise) entity
     * 
     * @param pEntity
     * @return
     */
    public abstract boolean save(T pEntity);

    /**
     * insert new entity
     * 
     * @param pEntity
     * @return
     */
    public abstract boolean insert(T pEntity);

    /**
     * update existing entity
     * 
     * @param pEntity
     * @return
     */
    public abstract boolean update(T pEntity);

    /**
     * replace entity
     * 
     * @param pEntity
     * @return
     */
    public abstract boolean replace(T pEntity);

    /**
     * get entity from db using the entity's primary key
     * 
     * @param pKey
     * @return
     */
    public abstract T findByKey(K pKey);

    /**
     * get all entities of this type in this Dao from db
     * 
     * @return
     */
    public abstract List<T> findAll();

    /**
     * delete entity from db using the entity's primary key
     * 
     * @param pKey
     * @return
     */
    public abstract boolean deleteByKey(K pKey);

    /**
     * delete entity from db
     * 
     * @param pEntity
     * @return
     */
    public abstract boolean delete(T pEntity);

}
