/*
 * Handles a relation whose parent field holds its children as an array or as a Collection. The
 * constructor fixes the element type from the field, and that type later locates the child mapping
 * and builds typed arrays. setChildsToParent stores loaded children into the parent as a new array
 * or as a fresh instance of the field's collection class. getIterator walks the children already
 * held by a parent.
 */
package de.jallefen.mapping.persistence.relation;

import de.jallefen.mapping.FMapping;
import de.jallefen.mapping.FMappingException;
import de.jallefen.mapping.FMappingField;
import de.jallefen.mapping.FMappingManager;
import de.jallefen.mapping.FMappingSupport;
import de.jallefen.mapping.persistence.relation.iterator.FRelationArrayIterator;
import de.jallefen.mapping.persistence.relation.iterator.FRelationCollectionIterator;
import de.jallefen.mapping.persistence.relation.iterator.IRelationIterator;

import java.lang.reflect.Array;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.List;

public abstract class FPersistenceToManyRelation<F> extends FPersistenceRelation<F> {
	
	/**
	 * Element type of the array or collection, resolved once in the constructor and non-null
	 * afterwards.
	 */
	protected Class<?> mChildType = null;
	
	protected FPersistenceToManyRelation(FMappingField<F> pMappingField) throws FMappingException {
		super(pMappingField);
		
		// Arrays skip this check; an interface type such as List carries the abstract modifier and
		// is rejected, because a field collection must be created by instantiation later.
		if (!pMappingField.getType().isArray() && Modifier.isAbstract(pMappingField.getType().getModifiers())) {
			throw new FMappingException(pMappingField.getType(), "class of relation base type is abstract");
		}
		
		mChildType = FMappingSupport.getEnumerationComponentType(pMappingField);
		
		if (mChildType == null) {
			throw new FMappingException(pMappingField.getType(), "can not determine component type");
		}
	}
	
	@Override
	public FMapping<?> getChildMapping() throws FMappingException {
		// The child mapping is fetched from the manager on every call rather than cached.
		return FMappingManager.getInstance().getMapping(mChildType);
	}
	
	@Override
	public Class<?> getChildType() throws FMappingException {
		return mChildType;
	}
	
	/**
	 * Sets the childs as array or as a new collection instance of the field type.
	 *
	 * @param pParent
	 * @param pChilds
	 */
	@Override
	public <C> void setChildsToParent(Object pParent, List<C> pChilds) throws FMappingException {
		FMappingField<?> tMappingField = getMappingField();
		
		// An optional relation with no children returns below and leaves the parent field
		// untouched.
		if (!isOptional() && pChilds.isEmpty()) {
			throw new FMappingException(tMappingField.getType(), "no child elements for non optional relattion");
		}
		
		if (pChilds.isEmpty()) {
			return;
		}
		
		if (tMappingField.getType().isArray()) {
			// The array is created with mChildType as its component type so it fits the field,
			// e.g. 3 children give a new child-type array of length 3.
			getMappingField().invokeSet(pParent, pChilds.toArray((Object[]) Array.newInstance(mChildType, pChilds.size())));
		} else if (Collection.class.isAssignableFrom(tMappingField.getType())) {
			try {
				// Creates the field's own concrete class via its no-argument constructor, then
				// adds the children in list order.
				Object tColObject = tMappingField.getType().newInstance();
				Collection<C> tCollection = (Collection<C>) tColObject;
				tCollection.addAll(pChilds);
				
				tMappingField.invokeSet(pParent, tCollection);
			} catch (Exception tException) {
				tException.printStackTrace();
			}
		}
	}
	
	/**
	 * Method getIterator
	 *
	 * @param pObject
	 * @return
	 * 
	 */
	public IRelationIterator<?> getIterator(Object pObject) throws FMappingException {
		// Arrays get an array iterator and Collections one from the collection iterator factory;
		// any other value type ends in the exception below.
		Object tObject = getMappingField().invokeGet(pObject);
		
		if (tObject.getClass().isArray()) {
			return new FRelationArrayIterator<Object>((Object[]) getMappingField().invokeGet(pObject));
		} else if (tObject instanceof Collection) {
			return FRelationCollectionIterator.createIterator((Collection<?>) tObject);
		}
		
		throw new FMappingException(getMappingField().getType(), "failed to create iterator");
	}
}
