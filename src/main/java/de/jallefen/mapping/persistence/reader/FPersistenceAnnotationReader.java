/*
 * Reads persistence metadata from annotations. The nearest class in the mapped class's superclass
 * chain that carries APersistable becomes the persistence class and supplies the table, select
 * table and factory method name. Its fields, and inherited ones, are then turned into relation
 * data (APersistableRelation) or field data (APersistableField, optionally with APersistableKey).
 * The result is plain data used later when the mapping is built, and read returns null when no
 * class in the chain is annotated.
 */
package de.jallefen.mapping.persistence.reader;

import de.jallefen.mapping.FMappingException;
import de.jallefen.mapping.base.data.FMappingData;
import de.jallefen.mapping.base.data.FMappingFieldData;
import de.jallefen.mapping.persistence.annotations.APersistable;
import de.jallefen.mapping.persistence.annotations.APersistableField;
import de.jallefen.mapping.persistence.annotations.APersistableKey;
import de.jallefen.mapping.persistence.annotations.APersistableRelation;
import de.jallefen.mapping.persistence.data.FPersistenceData;
import de.jallefen.mapping.persistence.data.FPersistenceFieldData;
import de.jallefen.mapping.persistence.data.FPersistenceKeyFieldData;
import de.jallefen.mapping.persistence.data.FPersistenceRelationData;

import java.lang.reflect.Field;
import java.util.List;

public class FPersistenceAnnotationReader<T> extends FPersistenceReader<T> {

	/**
	 * Walks up the superclass chain until a class with APersistable is found; the recursion stops
	 * at a class whose superclass is null, such as Object or an interface.
	 */
	public static boolean isReadable(Class<?> pClass) {
		if (pClass.isAnnotationPresent(APersistable.class))
			return true;
		if (pClass.getSuperclass() != null)
			return isReadable(pClass.getSuperclass());
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? super T> getPersistenceClass(Class<? super T> pClass) {
		if (pClass.isAnnotationPresent(APersistable.class))
			return pClass;
		if (pClass.getSuperclass() != null)
			return (Class<? super T>) getPersistenceClass(pClass.getSuperclass());
		return null;
	}

	@Override
	public FPersistenceData<T> read(FMappingData<T> pMappingData) throws FMappingException {
		// The mapped class may be a subclass; the annotated ancestor is the class the table and
		// fields are read from.
		Class<? super T> tPersistenceClass = (Class<? super T>) getPersistenceClass(pMappingData.getMappedClass());
		if (tPersistenceClass == null)
			return null;
				
		sLogger.debug("persistence mapping is based on {}", tPersistenceClass.getName());
		
		FPersistenceData<T> tPersistenceMappingData = new FPersistenceData<T>(pMappingData, tPersistenceClass);

		APersistable tPersistable = tPersistenceClass.getAnnotation(APersistable.class);
		if (tPersistable == null)
			throw new FMappingException(tPersistenceClass, "annotation [APersistable] not found");
		String tTable = tPersistable.Table();
		// A table name is mandatory, while the select table and factory method below are optional
		// and only stored when non-empty.
		if (tTable == null || tTable.length() == 0)
			throw new FMappingException(tPersistenceClass, "annotation [APersistable]: table is null or empty");
		sLogger.trace("persistence table: {}", tTable);
		tPersistenceMappingData.setTable(tTable);

		String tSelectTable = tPersistable.SelectTable();
		if (tSelectTable != null && !tSelectTable.isEmpty()) {
			sLogger.trace("persistence select table:");
			tPersistenceMappingData.setSelectTable(tSelectTable);
		}
				
		String tFactoryMethod = tPersistable.FactoryMethod();
		if (tFactoryMethod != null && !tFactoryMethod.isEmpty()) {
			sLogger.trace("persistence factory method:");
			tPersistenceMappingData.setFactoryMethod(tFactoryMethod);
		}
				
		sLogger.trace("reading persistence fields ...");
		// readFields looks the persistence data up through pMappingData rather than receiving the
		// local object.
		readFields(pMappingData);
		
		return tPersistenceMappingData;
	}
	
	// read in field data
	@SuppressWarnings("unchecked")
	private void readFields(FMappingData<T> pMappingData) throws FMappingException {
		FPersistenceData<T> tPersistenceData = pMappingData.getPersistenceData();
		Class<?> tPersistenceClass = tPersistenceData.getPersistenceClass();
		List<FMappingFieldData<?>> tFieldList = pMappingData.getFieldData();
		for (FMappingFieldData<?> tFieldData : tFieldList) {
			Field tField = tFieldData.getField();
			// Only fields declared on the persistence class or one of its supertypes qualify: with
			// B extends A and A annotated, fields declared in B are skipped while those of A are
			// read.
			if (tField.getDeclaringClass().isAssignableFrom(tPersistenceClass)) {
				// A relation annotation takes precedence; field and key annotations on the same
				// field are then not examined.
				if (tField.isAnnotationPresent(APersistableRelation.class)) {
					sLogger.trace("    reading persistence data for relation field: {}", tFieldData.getName());
					// primitive data types are not allowed for relations
					if (tFieldData.getType().isPrimitive())
						throw new FMappingException(tPersistenceClass, "primitive datatypes are not allowed as childs");
					
					FPersistenceRelationData<?> tPersistenceRelationData = FPersistenceRelationData.createPersistenceRelationData(tFieldData);
					sLogger.trace("        related data type: {}", tPersistenceRelationData.getFieldType().getName());
					
					APersistableRelation tRelationAnnotation = tField.getAnnotation(APersistableRelation.class);
					tPersistenceRelationData.setRelationType(tRelationAnnotation.RelationType());
					sLogger.trace("        relation mode: {}", tPersistenceRelationData.getRelationType());
					
					String tRelatedTo = tRelationAnnotation.RelatedTo();
					// An empty RelatedTo leaves the value unset, which makes the mapper join on
					// the parent's key fields.
					if (tRelatedTo == null || tRelatedTo.equals(""))
						sLogger.trace("        related to primary key");
					else {
						tPersistenceRelationData.setRelatedTo(tRelatedTo);
						sLogger.trace("        related to: {}", tPersistenceRelationData.getRelatedTo());
					}
					
					tPersistenceRelationData.setOptional(tRelationAnnotation.Optional());
					
					tPersistenceData.addPersistenceRelationData(tPersistenceRelationData);
					sLogger.trace("        optional relation: {}", tPersistenceRelationData.isOptional());
				} else {
					boolean tIsField = tField.isAnnotationPresent(APersistableField.class);
					boolean tIsKey = tField.isAnnotationPresent(APersistableKey.class);
					// APersistableKey needs also APersistableField
					if (tIsKey && !tIsField)
						throw new FMappingException(tPersistenceClass, "key annotated field must have a field annotation");
					if (!tIsField)
						continue;
					
					sLogger.trace("    reading persistence data for field: {}", tFieldData.getName());
					
					FPersistenceFieldData tPersistenceFieldData = null;
					// key or standard field data
					if (tIsKey) {
						FPersistenceKeyFieldData tPersistenceKeyFieldData = new FPersistenceKeyFieldData();
						// get key annotation
						APersistableKey tKeyAnnotation = tField.getAnnotation(APersistableKey.class);
						tPersistenceKeyFieldData.setKeyMode(tKeyAnnotation.KeyMode());
						tPersistenceFieldData = tPersistenceKeyFieldData;
						
						sLogger.trace("        field is key, key mode: {}", tPersistenceKeyFieldData.getKeyMode());
					} else
						tPersistenceFieldData = new FPersistenceFieldData();
					
					APersistableField tFieldAnnotation = tField.getAnnotation(APersistableField.class);
				
					tPersistenceFieldData.setFieldName(tFieldData.getName());
					
					String tColumn = tFieldAnnotation.Column();
					// An empty Column falls back to the field name, so a field called name with
					// Column "" maps to the column name.
					if (tColumn == null || tColumn.length() == 0)
						tColumn = tFieldData.getName();
					tPersistenceFieldData.setColumn(tColumn);
					sLogger.trace("         column name: {}", tPersistenceFieldData.getColumn());
					
					tPersistenceFieldData.setSelectOnly(tFieldAnnotation.SelectOnly());
					if (tPersistenceFieldData.isSelectOnly())
						sLogger.trace("         column is select only", tPersistenceFieldData.getColumn());
					
					tPersistenceData.addPersistenceFieldData(tPersistenceFieldData);
				}
			}
		}
	}	
}
