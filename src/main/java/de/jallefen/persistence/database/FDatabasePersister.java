/*
 * Persists mapped objects through one database connection. Each operation asks the FMappingManager
 * singleton for the mapping of an object or class, and its FPersistenceMapping supplies the
 * tables, columns, values and key conditions. From these an FQuery is built, and the query's
 * string is run on the connection. Relations of the mapping are handled after the parent row, and
 * each child goes back into the same load, insert, update, replace or delete methods, so object
 * graphs are processed recursively. FPersistableEntity instances lose their new flag once loaded
 * or inserted, and update uses that flag to fall back to insert; every FMappingException is
 * rethrown wrapped in an FPersistenceException.
 */
package de.jallefen.persistence.database;

import de.jallefen.entity.persistence.FPersistableEntity;
import de.jallefen.mapping.FMapping;
import de.jallefen.mapping.FMappingException;
import de.jallefen.mapping.FMappingManager;
import de.jallefen.mapping.persistence.FPersistenceMapping;
import de.jallefen.mapping.persistence.relation.FPersistenceRelation;
import de.jallefen.mapping.persistence.relation.FPersistenceToManyRelation;
import de.jallefen.mapping.persistence.relation.iterator.IRelationIterator;
import de.jallefen.persistence.FExecutionResult;
import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.IPersister;
import de.jallefen.persistence.IResult;
import de.jallefen.persistence.query.EQueryType;
import de.jallefen.persistence.query.FQuery;
import de.jallefen.persistence.query.ICondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FDatabasePersister implements IPersister {

	/**
	 * The one connection that every query, condition, prepared statement and transaction of this
	 * persister goes through; it is the only state the class holds.
	 */
	private FDatabaseConnection		mDatabaseConnection		= null;

	/**
	 * Stores the connection as given, with no check, so a null connection only fails when the
	 * first operation uses it.
	 */
	public FDatabasePersister(FDatabaseConnection pDatabaseConnection) {

		mDatabaseConnection = pDatabaseConnection;
	}

	/**
	 * Loads the row identified by the object's key into the object itself; the key condition is
	 * built here and the work is done by load(T, ICondition), so the object's key fields must
	 * already be set.
	 */
	@Override
	public <T> boolean load(T pObject) throws FPersistenceException {

		FMappingManager tMappingManager = FMappingManager.getInstance();

		// Loading mapping
		try {

			FMapping<T> tMapping = tMappingManager.getMapping(pObject);
			FPersistenceMapping<T> tPersistenceMapping = tMapping.getPersistenceMapping();

			// Generate and execute query

			ICondition tCondition = mDatabaseConnection.createCondition();
			tPersistenceMapping.getKeyCondition(EQueryType.SELECT, tCondition, pObject);

			return load(pObject, tCondition);

		} catch (FMappingException tException) {

			throw new FPersistenceException("mapping exception during load", tException);
		}
	}

	/**
	 * Fills an existing object from the first row matching pCondition and ignores any further
	 * rows. Returns false when nothing matches, leaving the object untouched, and true once the
	 * object and all its relations are filled.
	 */
	@Override
	public <T> boolean load(T pObject, ICondition pCondition) throws FPersistenceException {

		FMappingManager tMappingManager = FMappingManager.getInstance();

		// Loading mapping
		try {

			FMapping<T> tMapping = tMappingManager.getMapping(pObject);
			FPersistenceMapping<T> tPersistenceMapping = tMapping.getPersistenceMapping();

			// Generate and execute query

			FQuery tQuery = mDatabaseConnection.createQuery(EQueryType.SELECT);

			tQuery.setColumns(tPersistenceMapping.getSelectColumns());

			tQuery.setSource(tQuery.newSource(tPersistenceMapping.getSelectTable()));

			tQuery.setCondition(pCondition);

			IResult tResult = mDatabaseConnection.select(tQuery.toString());

			// return if no result was found

			if (tResult.first() == false) {

				// The result is closed on both paths, and on the success path before any relation
				// select is issued.
				tResult.close();
				return false;
			}

			// Fill object with data

			tPersistenceMapping.setSelectResult(pObject, tResult);
			tResult.close();

			// Marks the entity as stored, so a later update that changes no row will not fall back
			// to insert for it.
			if (pObject instanceof FPersistableEntity) {

				((FPersistableEntity) pObject).setNew(false);
			}

			// Handle relations

			if (tPersistenceMapping.hasRelations()) {

				// Each relation costs one extra select. The relation condition is built from the
				// already filled parent, so it must come after setSelectResult. The children are
				// loaded with load(Class, ICondition), which loads their own relations in turn.
				for (FPersistenceRelation<?> tPersistenceRelation : tPersistenceMapping.getPersistenceRelations()) {

					ICondition tCondition = mDatabaseConnection.createCondition();
					tPersistenceRelation.getRelationCondition(tCondition, pObject);

					List<?> tRelationObjects = load(tPersistenceRelation.getChildType(), tCondition);
					tPersistenceRelation.setChildsToParent(pObject, tRelationObjects);
				}
			}

			return true;

		} catch (FMappingException tException) {

			throw new FPersistenceException("mapping exception during load", tException);
		}
	}

	@Override
	public <T> List<T> load(Class<T> pClass) throws FPersistenceException {

		// The cast picks the ICondition overload, since a bare null would be ambiguous with
		// load(Class, IResult); a null condition leaves the select unrestricted, loading every row
		// of the mapped table.
		return load(pClass, (ICondition) null);
	}

	/**
	 * Returns one new instance per matching row, in the order the result delivers them, and an
	 * empty list when nothing matches; pCondition may be null.
	 */
	@Override
	public <T> List<T> load(Class<T> pClass, ICondition pCondition) throws FPersistenceException {

		FMappingManager tMappingManager = FMappingManager.getInstance();

		// Loading mapping
		try {

			FMapping<T> tMapping = tMappingManager.getMapping(pClass);
			FPersistenceMapping<T> tPersistenceMapping = tMapping.getPersistenceMapping();

			// Generate and execute query

			FQuery tQuery = mDatabaseConnection.createQuery(EQueryType.SELECT);

			tQuery.setColumns(tPersistenceMapping.getSelectColumns());

			tQuery.setSource(tQuery.newSource(tPersistenceMapping.getSelectTable()));

			if (pCondition != null) {

				tQuery.setCondition(pCondition);
			}

			IResult tResult = mDatabaseConnection.select(tQuery.toString());

			// Fill objects throug the iterator

			List<T> tObjects = new ArrayList<>();

			// For each row, newInstance builds the object from the current row, then its relations
			// are loaded while this result is still being iterated. For example, 3 parent rows
			// with 2 relations issue 1 + 3 × 2 = 7 selects, not counting deeper levels.
			while (tResult.next()) {

				T tInstance = tPersistenceMapping.newInstance(tResult);

				// Handle relations

				if (tPersistenceMapping.hasRelations()) {

					for (FPersistenceRelation<?> tPersistenceRelation : tPersistenceMapping.getPersistenceRelations()) {

						ICondition tCondition = mDatabaseConnection.createCondition();
						tPersistenceRelation.getRelationCondition(tCondition, tInstance);

						List<?> tRelationObjects = load(tPersistenceRelation.getChildType(), tCondition);
						tPersistenceRelation.setChildsToParent(tInstance, tRelationObjects);
					}
				}

				if (tInstance instanceof FPersistableEntity) {

					((FPersistableEntity) tInstance).setNew(false);
				}

				tObjects.add(tInstance);
			}

			tResult.close();

			return tObjects;

		} catch (FMappingException tException) {

			throw new FPersistenceException("mapping exception during load", tException);
		}
	}

	/**
	 * Same row-to-object conversion as load(Class, ICondition), but over a result the caller
	 * already has. Reading continues from its current position via next(), and the result is left
	 * open here, so closing it stays with the caller.
	 */
	@Override
	public <T> List<T> load(Class<T> pClass, IResult pResult) throws FPersistenceException {

		FMappingManager tMappingManager = FMappingManager.getInstance();

		// Loading mapping
		try {

			FMapping<T> tMapping = tMappingManager.getMapping(pClass);
			FPersistenceMapping<T> tPersistenceMapping = tMapping.getPersistenceMapping();

			// Fill objects throug the iterator

			List<T> tObjects = new ArrayList<>();

			while (pResult.next()) {

				T tInstance = tPersistenceMapping.newInstance(pResult);

				// Handle relations

				if (tPersistenceMapping.hasRelations()) {

					for (FPersistenceRelation<?> tPersistenceRelation : tPersistenceMapping.getPersistenceRelations()) {

						ICondition tCondition = mDatabaseConnection.createCondition();
						tPersistenceRelation.getRelationCondition(tCondition, tInstance);

						List<?> tRelationObjects = load(tPersistenceRelation.getChildType(), tCondition);
						tPersistenceRelation.setChildsToParent(tInstance, tRelationObjects);
					}
				}

				if (tInstance instanceof FPersistableEntity) {

					((FPersistableEntity) tInstance).setNew(false);
				}

				tObjects.add(tInstance);
			}

			return tObjects;

		} catch (FMappingException tException) {

			throw new FPersistenceException("mapping exception during load", tException);
		}
	}

	/*
	 * Loads objects joined with the child table of the given relation
	 */
	@Override
	public <T> List<T> load(Class<T> pClass, String pRelation, ICondition pCondition) throws FPersistenceException {

		FMappingManager tMappingManager = FMappingManager.getInstance();

		// Loading mapping
		try {

			FMapping<T> tMapping = tMappingManager.getMapping(pClass);
			FPersistenceMapping<T> tPersistenceMapping = tMapping.getPersistenceMapping();

			// On empty relation, call ordinary load

			if (pRelation == null || pRelation.length() == 0) {

				// A null or empty relation name skips the join entirely and behaves exactly like
				// load(pClass, pCondition).
				return this.load(pClass, pCondition);
			}

			// Search for the relation

			FPersistenceRelation<?> tRelation = tPersistenceMapping.getPersistenceRelation(pRelation);

			// The relation must exist on the parent mapping, and its child mapping must itself be
			// persistable because the join needs the child's select table; otherwise the call
			// fails with an FPersistenceException.
			if (tRelation == null || !tRelation.getChildMapping().hasPersistenceMapping()) {

				throw new FPersistenceException("mapping error during load, relation [" + pRelation + "] doesn't exists");
			}

			// Generate and execute query

			FQuery tQuery = mDatabaseConnection.createQuery(EQueryType.SELECT);

			tQuery.setColumns(tPersistenceMapping.getSelectColumns());

			// Builds a source from the parent's select table, inner-joined to the child's select
			// table on the relation's join condition; the column list still holds only the
			// parent's select columns.
			tQuery.newSource(tPersistenceMapping.getSelectTable()).joinInner(
				tRelation.getChildMapping().getPersistenceMapping().getSelectTable(),
				tRelation.getJoinCondition(EQueryType.SELECT, mDatabaseConnection.createCondition()));

			if (pCondition != null) {

				tQuery.setCondition(pCondition);
			}

			IResult tResult = mDatabaseConnection.select(tQuery.toString());

			// Fill objects throug the iterator

			List<T> tObjects = new ArrayList<>();

			// Rows become objects exactly as in load(Class, ICondition), including a separate
			// select per relation for each instance.
			while (tResult.next()) {

				T tInstance = tPersistenceMapping.newInstance(tResult);

				// Handle relations

				if (tPersistenceMapping.hasRelations()) {

					for (FPersistenceRelation<?> tPersistenceRelation : tPersistenceMapping.getPersistenceRelations()) {

						ICondition tCondition = mDatabaseConnection.createCondition();
						tPersistenceRelation.getRelationCondition(tCondition, tInstance);

						List<?> tRelationObjects = load(tPersistenceRelation.getChildType(), tCondition);
						tPersistenceRelation.setChildsToParent(tInstance, tRelationObjects);
					}
				}

				if (tInstance instanceof FPersistableEntity) {

					((FPersistableEntity) tInstance).setNew(false);
				}

				tObjects.add(tInstance);
			}

			tResult.close();

			return tObjects;

		} catch (FMappingException tException) {

			throw new FPersistenceException("mapping exception during load", tException);
		}
	}

	@Override
	public <T> boolean insert(T pObject) throws FPersistenceException {

		FMappingManager tMappingManager = FMappingManager.getInstance();
		// Reads the connection's flag directly. When a transaction is already open, this call
		// neither begins, commits nor rolls back, and leaves that to whoever opened it.
		boolean tUseTransaction = !mDatabaseConnection.mInTransaction;

		// Loading mapping
		try {

			if (tUseTransaction) {

				mDatabaseConnection.beginTransaction();
			}

			FMapping<T> tMapping = tMappingManager.getMapping(pObject);
			FPersistenceMapping<T> tPersistenceMapping = tMapping.getPersistenceMapping();

			// Generate and execute query

			FQuery tQuery = mDatabaseConnection.createQuery(EQueryType.INSERT);

			tQuery.setSource(tQuery.newSource(tPersistenceMapping.getTable()));

			tQuery.setValues(tPersistenceMapping.getInsertValues(pObject));

			// The auto key type is passed only for mappings that have an auto key, and null
			// otherwise.
			FExecutionResult tExecutionResult = mDatabaseConnection.execute(tQuery.toString(), tPersistenceMapping.hasAutoKey() ? tPersistenceMapping.getAutoKeyType() : null);

			// Any count other than exactly one row means failure. A transaction owned by this call
			// is rolled back; inside an outer transaction, false is returned and nothing is undone
			// here.
			if (tExecutionResult.getAffectedRows() != 1) {

				if (tUseTransaction) {

					mDatabaseConnection.rollback();
				}

				return false;
			}

			// Handle Keys

			if (tPersistenceMapping.hasAutoKey()) {

				// Only the first generated key is used, since a single row was inserted. It is
				// written into the object before relations are handled, so the parent already
				// carries it when transferData(parent, child) runs.
				tPersistenceMapping.setLastAutoKey(tExecutionResult.getGeneratedAutoKeys()[0], pObject);
			}

			// Handle Relations

			if (tPersistenceMapping.hasRelations()) {

				for (FPersistenceRelation<?> tPersistenceRelation : tPersistenceMapping.getPersistenceRelations()) {

					Object tRelationObject = tPersistenceRelation.getMappingField().invokeGet(pObject);

					// A null required relation aborts the insert; the exception is caught below,
					// which rolls back the parent row when this call owns the transaction.
					if (tRelationObject == null && !tPersistenceRelation.isOptional()) {

						throw new FPersistenceException("object from relation " + tPersistenceRelation.getName() + " is null and not optional");
					}

					if (tRelationObject != null) {

						// Handle relations with multiple childs

						if (tPersistenceRelation.getRelationType().hasMultipleChilds()) {

							@SuppressWarnings("unchecked")
							FPersistenceToManyRelation<?> tToManyRelation = (FPersistenceToManyRelation<?>) tPersistenceRelation;
							IRelationIterator<?> tIterator = tToManyRelation.getIterator(pObject);

							while (tIterator.hasNext()) {

								Object tIterationObject = tIterator.next();

								// transferData runs before each child's insert, so the child is
								// written with whatever it takes from the parent already set; the
								// recursive insert then handles the child's own relations.
								tPersistenceRelation.transferData(pObject, tIterationObject);

								insert(tIterationObject);

								if (tIterationObject instanceof FPersistableEntity) {

									((FPersistableEntity) tIterationObject).setNew(false);
								}

							}

						} else {

							tPersistenceRelation.transferData(pObject, tRelationObject);

							insert(tRelationObject);

							if (tRelationObject instanceof FPersistableEntity) {

								((FPersistableEntity) tRelationObject).setNew(false);
							}
						}
					}
				}
			}

			// The commit happens only after the parent and all its children have been processed.
			if (tUseTransaction) {

				mDatabaseConnection.commit();
			}

			return true;

		} catch (FMappingException tException) {

			// Both handlers roll back only a transaction this call began; a mapping error is
			// wrapped, while an FPersistenceException is rethrown unchanged.
			if (tUseTransaction) {

				mDatabaseConnection.rollback();
			}

			throw new FPersistenceException("mapping exception during insert", tException);

		} catch (FPersistenceException tException) {

			if (tUseTransaction) {

				mDatabaseConnection.rollback();
			}

			throw tException;
		}
	}

	@Override
	public <T> boolean insertAsBatch(List<T> pBatchList) throws FPersistenceException {

		// An empty list is a successful no-op; the check also keeps get(0) below from failing.
		if (pBatchList.isEmpty()) {

			return true;
		}

		FMappingManager tMappingManager = FMappingManager.getInstance();
		boolean tUseTransaction = !mDatabaseConnection.mInTransaction;
		// Declared outside the try so the finally block can close it when an exception or an early
		// return leaves it open.
		IPreparedStatement tPreparedStatement = null;

		// Loading mapping
		try {

			if (tUseTransaction) {

				mDatabaseConnection.beginTransaction();
			}

			// The mapping of the first element is used for the whole list, so every element must
			// share that mapped type.
			FMapping<T> tMapping = tMappingManager.getMapping(pBatchList.get(0));
			FPersistenceMapping<T> tPersistenceMapping = tMapping.getPersistenceMapping();

			// Generate and execute query

			FQuery tQuery = mDatabaseConnection.createQuery(EQueryType.INSERTBATCH);

			tQuery.setSource(tQuery.newSource(tPersistenceMapping.getTable()));

			// The INSERTBATCH query is built once from the prepared insert columns, and one
			// prepared statement is reused for every object in the list.
			tQuery.setColumns(tPersistenceMapping.getPreparedInsertColumns());

			if (tPersistenceMapping.hasAutoKey()) {

				tPreparedStatement = mDatabaseConnection.createPreparedStatement(tQuery.toString(), tPersistenceMapping.getAutoKeyType());

			} else {

				tPreparedStatement = mDatabaseConnection.createPreparedStatement(tQuery.toString());
			}

			// Collects children per relation across all objects in the list, so each relation's
			// children are later inserted in one batch call instead of one insert per parent.
			Map<FPersistenceRelation<?>, List<Object>> tRelationObjects = new HashMap<>();

			for (T tObject : pBatchList) {

				// Binds this object's values to the statement's parameters and runs it. Each
				// object is executed on its own, so the row-count and generated-key checks apply
				// per object.
				tPersistenceMapping.setPreparedInsertValues(tPreparedStatement, tObject);

				FExecutionResult tExecutionResult = tPreparedStatement.executeUpdate();

				// As in insert, anything but exactly one row is failure. Only an owned transaction
				// is rolled back; objects already executed remain part of an outer transaction.
				if (tExecutionResult.getAffectedRows() != 1) {

					if (tUseTransaction) {

						mDatabaseConnection.rollback();
					}

					return false;
				}

				// Handle Keys

				if (tPersistenceMapping.hasAutoKey()) {

					// The key is stored on the object at once, so transferData below already sees
					// this parent's generated key.
					tPersistenceMapping.setLastAutoKey(tExecutionResult.getGeneratedAutoKeys()[0], tObject);
				}

				if (tPersistenceMapping.hasRelations()) {

					for (FPersistenceRelation<?> tPersistenceRelation : tPersistenceMapping.getPersistenceRelations()) {

						// Every relation gets a list even if no child is collected for it; empty
						// lists are skipped when the batches run.
						if (!tRelationObjects.containsKey(tPersistenceRelation)) {

							tRelationObjects.put(tPersistenceRelation, new ArrayList<Object>());
						}

						Object tRelationObject = tPersistenceRelation.getMappingField().invokeGet(tObject);

						if (tRelationObject == null && !tPersistenceRelation.isOptional()) {

							throw new FPersistenceException("object from relation " + tPersistenceRelation.getName() + " is null and not optional");
						}

						if (tRelationObject != null) {

							// Handle relations with multiple childs

							if (tPersistenceRelation.getRelationType().hasMultipleChilds()) {

								@SuppressWarnings("unchecked")
								FPersistenceToManyRelation<?> tToManyRelation = (FPersistenceToManyRelation<?>) tPersistenceRelation;
								IRelationIterator<?> tIterator = tToManyRelation.getIterator(tObject);

								while (tIterator.hasNext()) {

									Object tIterationObject = tIterator.next();

									tPersistenceRelation.transferData(tObject, tIterationObject);

									// Children are only collected here, after transferData.
									// Nothing is written for them until all parents have been
									// inserted.
									tRelationObjects.get(tPersistenceRelation).add(tIterationObject);
								}

							} else {

								tPersistenceRelation.transferData(tObject, tRelationObject);

								tRelationObjects.get(tPersistenceRelation).add(tRelationObject);
							}
						}
					}
				}
			}

			// Closed and cleared before the child batches run. Only one prepared statement of this
			// call is open during the recursion, and the finally block does not close it a second
			// time.
			tPreparedStatement.close();
			tPreparedStatement = null;

			// Execute relations

			for (List<Object> tRelationList : tRelationObjects.values()) {

				// Each relation's children go through a recursive insertAsBatch. For example, 3
				// parents each holding 2 items of one to-many relation leave one list of 6
				// children, inserted by a single call. HashMap defines no order between the
				// relations' batches.
				if (!tRelationList.isEmpty()) {

					insertAsBatch(tRelationList);
				}
			}

			if (tUseTransaction) {

				mDatabaseConnection.commit();
			}

			return true;

		} catch (FMappingException tException) {

			if (tUseTransaction) {

				mDatabaseConnection.rollback();
			}

			throw new FPersistenceException("mapping exception during batch insert", tException);

		} catch (FPersistenceException tException) {

			if (tUseTransaction) {

				mDatabaseConnection.rollback();
			}

			throw tException;

		} finally {

			if (tPreparedStatement != null) {

				tPreparedStatement.close();
			}
		}
	}

	/**
	 * Writes the object's values to the row matching its key, then brings its relations in line.
	 * Returns false when no single row was updated and the object is not new, or when a child
	 * insert or update fails. It opens no transaction of its own, so undoing earlier steps after a
	 * false result is up to the caller.
	 */
	@Override
	public <T> boolean update(T pObject) throws FPersistenceException {

		FMappingManager tMappingManager = FMappingManager.getInstance();

		// Loading mapping
		try {

			FMapping<T> tMapping = tMappingManager.getMapping(pObject);
			FPersistenceMapping<T> tPersistenceMapping = tMapping.getPersistenceMapping();

			// Generate and execute query

			FQuery tQuery = mDatabaseConnection.createQuery(EQueryType.UPDATE);
			tQuery.setSource(tQuery.newSource(tPersistenceMapping.getTable()));
			tQuery.setValues(tPersistenceMapping.getUpdateValues(pObject));
			// The key condition is written into the query's own condition, limiting the update to
			// this object's row.
			tPersistenceMapping.getKeyCondition(EQueryType.UPDATE, tQuery.getCondition(), pObject);

			FExecutionResult tExecutionResult = mDatabaseConnection.execute(tQuery.toString());

			// if update failed but obj is new -> perform insert

			if (tExecutionResult.getAffectedRows() != 1) {

				// A non-entity, or an entity already marked as stored, just reports false. When
				// the insert path is taken, the relations are handled by insert instead of the
				// code below.
				if (pObject instanceof FPersistableEntity && ((FPersistableEntity) pObject).isNew()) {

					return insert(pObject);
				}

				return false;
			}

			// Handle Relations

			if (tPersistenceMapping.hasRelations()) {

				for (FPersistenceRelation<?> tPersistenceRelation : tPersistenceMapping.getPersistenceRelations()) {

					Object tRelationObject = tPersistenceRelation.getMappingField().invokeGet(pObject);

					if (tRelationObject == null && !tPersistenceRelation.isOptional()) {

						throw new FPersistenceException("object from relation " + tPersistenceRelation.getName() + " is null and not optional");
					}

					if (tRelationObject != null) {

						// Handle relations with multiple childs

						if (tPersistenceRelation.getRelationType().hasMultipleChilds()) {

							@SuppressWarnings("unchecked")
							FPersistenceToManyRelation<?> tToManyRelation = (FPersistenceToManyRelation<?>) tPersistenceRelation;
							IRelationIterator<?> tIterator = tToManyRelation.getIterator(pObject);

							// The child mapping supplies each kept child's key condition for the
							// cleanup delete further down.
							FMapping<?> tChildmapping = tToManyRelation.getChildMapping();
							FPersistenceMapping<?> tChildPersistenceMapping = tChildmapping.getPersistenceMapping();
							ICondition tCondition = mDatabaseConnection.createCondition();
							// tContent records whether an exclusion group was opened, so notEnd is
							// only called to close a group that exists.
							boolean tContent = false;

							// With at least one child, a negated OR group is opened. The loop then
							// adds each child's key followed by or(), so the group gathers the
							// keys of every child still in the collection.
							if (tIterator.hasNext()) {

								tCondition.not().or();
								tContent = true;
							}

							while (tIterator.hasNext()) {

								Object tIterationObject = tIterator.next();

								if (tIterationObject instanceof FPersistableEntity && ((FPersistableEntity) tIterationObject).isNew()) {

									// insert new object
									tPersistenceRelation.transferData(pObject, tIterationObject);

									// New children get the parent's data first and are inserted,
									// while stored ones are updated. Any failed child ends the
									// whole update with false before the cleanup delete runs.
									if (!insert(tIterationObject)) {

										return false;
									}

									((FPersistableEntity) tIterationObject).setNew(false);

								} else {

									// update old object
									if (!update(tIterationObject)) {

										return false;
									}
								}

								// Exclude this child from the delete condition

								tChildPersistenceMapping.getKeyCondition(EQueryType.UPDATE, tCondition, tIterationObject);
								tCondition.or();
							}

							// Close the exclusion group if it was opened

							if (tContent) {

								tCondition.notEnd();
							}

							// The relation condition, joined with AND after the group, limits the
							// delete to children of this parent. With an empty collection no group
							// exists, and every child row matching the relation condition is
							// deleted.
							tCondition.and();
							tPersistenceRelation.getRelationCondition(tCondition, pObject);
							// Removes this parent's child rows whose keys were not among the
							// current children, so children dropped from the collection also leave
							// the table; the deleted-row count is not used.
							delete(tPersistenceRelation.getChildType(), tCondition);

						} else {

							// A single child is updated, which may insert it when it is new;
							// unlike the to-many case, no rows are deleted for this relation.
							if (!update(tRelationObject)) {

								return false;
							}
						}
					}
				}
			}

			return true;

		} catch (FMappingException tException) {

			throw new FPersistenceException("mapping exception during update", tException);
		}
	}

	/**
	 * Writes the object with a REPLACE query built from its insert values, then replaces each
	 * related child after transferData. The affected-row count is not checked, so the method
	 * returns true unless an exception is thrown. Children are replaced one by one, and none are
	 * deleted.
	 */
	@Override
	public <T> boolean replace(T pObject) throws FPersistenceException {

		FMappingManager tMappingManager = FMappingManager.getInstance();

		// Loading mapping
		try {

			FMapping<T> tMapping = tMappingManager.getMapping(pObject);
			FPersistenceMapping<T> tPersistenceMapping = tMapping.getPersistenceMapping();

			// Generate and execute query

			FQuery tQuery = mDatabaseConnection.createQuery(EQueryType.REPLACE);
			tQuery.setSource(tQuery.newSource(tPersistenceMapping.getTable()));
			tQuery.setValues(tPersistenceMapping.getInsertValues(pObject));

			mDatabaseConnection.execute(tQuery.toString());

			// Handle Relations

			if (tPersistenceMapping.hasRelations()) {

				for (FPersistenceRelation<?> tPersistenceRelation : tPersistenceMapping.getPersistenceRelations()) {

					Object tRelationObject = tPersistenceRelation.getMappingField().invokeGet(pObject);

					if (tRelationObject == null && !tPersistenceRelation.isOptional()) {

						throw new FPersistenceException("object from relation " + tPersistenceRelation.getName() + " is null and not optional");
					}

					if (tRelationObject != null) {

						// Handle relations with multiple childs

						if (tPersistenceRelation.getRelationType().hasMultipleChilds()) {

							IRelationIterator<?> tIterator = ((FPersistenceToManyRelation<?>) tPersistenceRelation).getIterator(pObject);

							while (tIterator.hasNext()) {

								Object tIterationObject = tIterator.next();

								tPersistenceRelation.transferData(pObject, tIterationObject);

								replace(tIterationObject);
							}

						} else {

							tPersistenceRelation.transferData(pObject, tRelationObject);

							replace(tRelationObject);
						}
					}
				}
			}

			return true;

		} catch (FMappingException tException) {

			throw new FPersistenceException("mapping exception during replace", tException);
		}
	}

	/**
	 * Deletes the row matching the object's key and reports true only when exactly one row was
	 * removed. Related children are not touched, and the object's new flag is left unchanged.
	 */
	@Override
	public <T> boolean delete(T pObject) throws FPersistenceException {

		FMappingManager tMappingManager = FMappingManager.getInstance();

		// Loading mapping
		try {

			FMapping<T> tMapping = tMappingManager.getMapping(pObject);
			FPersistenceMapping<T> tPersistenceMapping = tMapping.getPersistenceMapping();

			// Generate and execute query

			FQuery tQuery = mDatabaseConnection.createQuery(EQueryType.DELETE);

			tQuery.setSource(tQuery.newSource(tPersistenceMapping.getTable()));

			tPersistenceMapping.getKeyCondition(EQueryType.DELETE, tQuery.getCondition(), pObject);

			FExecutionResult tExecutionResult = mDatabaseConnection.execute(tQuery.toString());

			if (tExecutionResult.getAffectedRows() == 1) {

				return true;
			}

			return false;

		} catch (FMappingException tException) {

			throw new FPersistenceException("mapping exception during delete", tException);
		}
	}

	/**
	 * Deletes every row of the mapped table that matches pCondition and returns how many were
	 * removed, zero when none matched; no relation is followed. update relies on it to drop
	 * children that left a collection.
	 */
	@Override
	public <T> int delete(Class<T> pClass, ICondition pCondition) throws FPersistenceException {

		FMappingManager tMappingManager = FMappingManager.getInstance();

		// Loading mapping
		try {

			FMapping<T> tMapping = tMappingManager.getMapping(pClass);
			FPersistenceMapping<T> tPersistenceMapping = tMapping.getPersistenceMapping();

			// Generate and execute query

			FQuery tQuery = mDatabaseConnection.createQuery(EQueryType.DELETE);

			tQuery.setSource(tQuery.newSource(tPersistenceMapping.getTable()));

			tQuery.setCondition(pCondition);

			FExecutionResult tExecutionResult = mDatabaseConnection.execute(tQuery.toString());

			return tExecutionResult.getAffectedRows();

		} catch (FMappingException tException) {

			throw new FPersistenceException("mapping exception during delete", tException);
		}
	}
}
