/*
 * Builds the runtime persistence mapping of a class from the persistence data a reader collected
 * for it. The table, select table and an optional no-argument factory method are set first. Next,
 * every field data entry becomes a persistence field, and key entries are also registered as key
 * fields. Finally, each relation is bound to the child class's persistence mapping through pairs
 * of parent and child fields. Fields must be processed before relations, because relation binding
 * looks up this mapping's key fields and persistence fields, and the child class must already
 * carry its own persistence mapping; any inconsistency aborts with an FMappingException naming the
 * class.
 */
package de.jallefen.mapping.persistence.mapper;

import de.jallefen.mapping.FMapper;
import de.jallefen.mapping.FMapping;
import de.jallefen.mapping.FMappingException;
import de.jallefen.mapping.FMappingField;
import de.jallefen.mapping.base.data.FMappingData;
import de.jallefen.mapping.persistence.EKeyMode;
import de.jallefen.mapping.persistence.FPersistenceField;
import de.jallefen.mapping.persistence.FPersistenceKeyField;
import de.jallefen.mapping.persistence.FPersistenceMapping;
import de.jallefen.mapping.persistence.data.FPersistenceData;
import de.jallefen.mapping.persistence.data.FPersistenceFieldData;
import de.jallefen.mapping.persistence.data.FPersistenceKeyFieldData;
import de.jallefen.mapping.persistence.data.FPersistenceRelationData;
import de.jallefen.mapping.persistence.relation.FPersistenceRelation;

import java.lang.reflect.Method;
import java.util.Iterator;

public class FPersistenceMapper extends FMapper {

	@Override
	protected <T> void map(FMapping<T> pMapping, FMappingData<T> pMappingData) throws FMappingException {
		FPersistenceData<T> tPersistenceData = pMappingData.getPersistenceData();
		FPersistenceMapping<T> tPersistenceMapping = new FPersistenceMapping<T>(pMapping);
		
		// map persistence data
		tPersistenceMapping.setTable(tPersistenceData.getTable());
		tPersistenceMapping.setSelectTable(tPersistenceData.getSelectTable());

		if (tPersistenceData.getFactoryMethod() != null) {
			try {
				// getMethod with only a name finds only a public method without parameters,
				// inherited ones included; any other signature ends in the not found branch.
				Method tFactoryMethod = pMapping.getMappedClass().getMethod(tPersistenceData.getFactoryMethod());
				// The return type has to be the mapped class or one of its supertypes: for a
				// mapped class Order, a factory returning Object or Order passes, while one
				// returning a subclass of Order fails.
				if (!tFactoryMethod.getReturnType().isAssignableFrom(pMapping.getMappedClass()))
					throw new FMappingException(pMapping.getMappedClass(), "factory method [" + tPersistenceData.getFactoryMethod() + "] has the wrong return type");
				
				tPersistenceMapping.setFactoryMethod(tFactoryMethod);
			} catch (SecurityException tException) {
				throw new FMappingException(pMapping.getMappedClass(), "factory method [" + tPersistenceData.getFactoryMethod() + "] not accessable");
			} catch (NoSuchMethodException tException) {
				throw new FMappingException(pMapping.getMappedClass(), "factory method [" + tPersistenceData.getFactoryMethod() + "] not found");
			}
		}

		// map persistence fields
		sLogger.trace("mapping persistence data");
		for (FPersistenceFieldData tPersistenceFieldData : tPersistenceData.getPersistenceFieldData()) {
			String tFieldName = tPersistenceFieldData.getFieldName();
			
			// get mapping field for persistence field
			FMappingField<?> tMappingField = pMapping.getField(tFieldName);
			// Every persistence field must correspond to a field of the base mapping, found by the
			// same field name.
			if (tMappingField == null)
				throw new FMappingException(pMapping.getMappedClass(), "no mapping field for persistence field " + tFieldName + " found");

			// create persistence field
			FPersistenceField<?> tPersistenceField = null;
			// key or standard field
			if (tPersistenceFieldData.isKey()) {
				sLogger.trace("    creating persistence key field: {}", tFieldName);
				FPersistenceKeyField<?> tPersistenceKeyField = FPersistenceKeyField.createPersistenceKeyField(tPersistenceData.getTable(), tPersistenceData.getSelectTable(), tMappingField);
				
				// The readers create FPersistenceKeyFieldData for every entry flagged as key,
				// which this cast relies on.
				FPersistenceKeyFieldData tPersistenceKeyFieldData = (FPersistenceKeyFieldData) tPersistenceFieldData;
				// A single AUTO key is enough to mark the whole mapping as auto-keyed; nothing
				// here sets the flag back to false.
				if (tPersistenceKeyFieldData.getKeyMode() == EKeyMode.AUTO)
					tPersistenceMapping.setAutoKey(true);
				
				tPersistenceKeyField.setKeyMode(tPersistenceKeyFieldData.getKeyMode());
				
				tPersistenceKeyField.setColumnName(tPersistenceFieldData.getColumn());

				// add key field to persistence mapping
				tPersistenceMapping.addKeyField(tPersistenceKeyField);
				
				tPersistenceField = tPersistenceKeyField;
			} else {
				sLogger.trace("    creating persistence field: {}", tFieldName);
				tPersistenceField = FPersistenceField.createPersistenceField(tPersistenceData.getTable(), tPersistenceData.getSelectTable(), tMappingField);
				
				tPersistenceField.setColumnName(tPersistenceFieldData.getColumn());
				
				// Select-only is applied to standard fields only; key fields keep their default.
				tPersistenceField.setSelectOnly(tPersistenceFieldData.isSelectOnly());
			}
			
			// Key fields are added here a second time as ordinary fields, so getPersistenceField
			// also finds them during relation binding below.
			tPersistenceMapping.addField(tPersistenceField);
		}
		
		for (FPersistenceRelationData<?> tPersistenceRelationData : tPersistenceData.getPersistenceRelationData()) {
			sLogger.trace("    creating persistence relation: {}", tPersistenceRelationData.getFieldName());
			
			// A relation field must hold an object reference, so fields such as int or boolean are
			// rejected before any relation object is built.
			if (tPersistenceRelationData.getFieldType().isPrimitive())
				throw new FMappingException(pMapping.getMappedClass(), "primitive type are not allowed for relations");
			
			FPersistenceRelation<?> tPersistenceRelation = FPersistenceRelation.createPersistenceRelation(pMapping, tPersistenceRelationData);
			tPersistenceRelation.setRelationType(tPersistenceRelationData.getRelationType());
			tPersistenceRelation.setOptional(tPersistenceRelationData.isOptional());
			
			FMapping<?> tChildMapping = tPersistenceRelation.getChildMapping();
			// A null child mapping means the relation's field type has no mapping of its own.
			if (tChildMapping == null)
				throw new FMappingException(pMapping.getMappedClass(), "no mapping for relation field of type " + tPersistenceRelationData.getFieldType().getName() + " found");
				
			if (!tChildMapping.hasPersistenceMapping())
				throw new FMappingException(tChildMapping.getMappedClass(), "no persistence mapping for relation field of type " + tChildMapping.getMappedClass().getName() + " found");
			
			FPersistenceMapping<?> tChildPersistenceMapping = tChildMapping.getPersistenceMapping();
			
			// Without RelatedTo the relation joins on this mapping's key fields; otherwise it
			// joins on the listed field names.
			String tRelatedto = tPersistenceRelationData.getRelatedTo();
			if (tRelatedto == null || tRelatedto.equals("")) {
				Iterator<FPersistenceKeyField<?>> tKeyFieldIterator = tPersistenceMapping.getPersistenceKeyFields().iterator();
				while (tKeyFieldIterator.hasNext()) {
					// find parent key field
					FPersistenceKeyField<?> tParentPersistenceField = tKeyFieldIterator.next();
					if (tParentPersistenceField == null)
						throw new FMappingException(pMapping.getMappedClass(), "relation field must be not null");
					
					// find persistence field in child of the parent key field
					String tParentFieldName = tParentPersistenceField.getColumnName();
					FPersistenceField<?> tChildPersistenceField = tChildPersistenceMapping.getPersistenceField(tParentFieldName);
					if (tChildPersistenceField == null)
						throw new FMappingException(pMapping.getMappedClass(), "no persistence field for parent key field " + tParentFieldName);
					
					sLogger.trace("    adding field relation: {}", tParentPersistenceField.getColumnName());
					tPersistenceRelation.addRelationField(tParentPersistenceField, tChildPersistenceField);
				}
			} else {
				// RelatedTo is a comma-separated list: "customerId, orderId" becomes customerId
				// and orderId after trimming, and each name must resolve in both the parent and
				// the child mapping.
				String[] tRelatedFieldNames = tRelatedto.split(",");
				for (String tRelationField : tRelatedFieldNames) {
					tRelationField = tRelationField.trim();
					FPersistenceField<?> tParentPersistenceField = tPersistenceMapping.getPersistenceField(tRelationField);
					if (tParentPersistenceField == null)
						throw new FMappingException(pMapping.getMappedClass(), "no parent persistence relation field " + tRelationField);

					FPersistenceField<?> tChildPersistenceField = tChildPersistenceMapping.getPersistenceField(tRelationField);
					if (tChildPersistenceField == null)
						throw new FMappingException(pMapping.getMappedClass(), "no child persistence relation field " + tRelationField);

					sLogger.trace("    adding field relation: {}", tRelationField);
					tPersistenceRelation.addRelationField(tParentPersistenceField, tChildPersistenceField);
				}
			}
			
			// The relation is registered only after all its field pairs are set.
			tPersistenceMapping.addRelation(tPersistenceRelation);
		}
	}
}
