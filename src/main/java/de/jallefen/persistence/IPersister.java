package de.jallefen.persistence;

import de.jallefen.persistence.query.ICondition;

import java.util.List;

public interface IPersister {
    /**
     * load the data for pObject from db by creating a findByKey condition from the key columns
     * 
     * @param pObject
     * @throws FPersistenceException
     */
    public <T> boolean load(T pObject) throws FPersistenceException;

    /**
     * same as load(pObject), but the condition is added to the findByKey query
     * 
     * @param pObject
     * @param pCondition
     * @throws FPersistenceException
     */
    public <T> boolean load(T pObject, ICondition pCondition) throws FPersistenceException;

    /**
     * find all objects of specified class
     * 
     * @param pClass
     * @return
     * @throws FPersistenceException
     */
    public <T> List<T> load(Class<T> pClass) throws FPersistenceException;

    /**
     * find all objects of specified class by the specified condition
     * 
     * @param pClass
     * @param pCondition
     * @return
     * @throws FPersistenceException
     */
    public <T> List<T> load(Class<T> pClass, ICondition pCondition) throws FPersistenceException;

    /**
     * Get a specified list of entities for the query result.
     * 
     * @param pClass
     * @param pResult
     * @return
     * @throws FPersistenceException
     */
    public <T> List<T> load(Class<T> pClass, IResult pResult) throws FPersistenceException;

    /**
     * find all objects of specified class in the specified table by the specified condition
     * 
     * @param pClass
     * @param pTable
     * @param pCondition
     * @return
     * @throws FPersistenceException
     * @see #load(Class, ICondition)
     */
    public <T> List<T> load(Class<T> pClass, String pTable, ICondition pCondition) throws FPersistenceException;

    /**
     * insert the object into db
     * 
     * @param pObject
     * @throws FPersistenceException
     */
    public <T> boolean insert(T pObject) throws FPersistenceException;

    /**
     * insert the objects into db as one batch
     * 
     * @param pObjects
     * @return
     * @throws FPersistenceException
     */
    public <T> boolean insertAsBatch(List<T> pObjects) throws FPersistenceException;

    /**
     * update the object in db if not new and not deleted, insert if new
     * 
     * @param pObject
     * @throws FPersistenceException
     */
    public <T> boolean update(T pObject) throws FPersistenceException;

    /**
     * insert the object into db but replace it if there is already a row for the object's key
     * 
     * @param pObject
     * @throws FPersistenceException
     */
    public <T> boolean replace(T pObject) throws FPersistenceException;

    /**
     * delete the object in db if not new
     * 
     * @param pObject
     * @throws FPersistenceException
     */
    public <T> boolean delete(T pObject) throws FPersistenceException;

    /**
     * delete all entries in db for this pClass matching pCondition
     * 
     * @param pClass
     * @param pCondition
     * @throws FPersistenceException
     */
    public <T> int delete(Class<T> pClass, ICondition pCondition) throws FPersistenceException;
}
