/*
 * Adapts a plain Iterator to the relation iterator type by forwarding every call; the constructor
 * is private, so instances come only from the two static factories.
 */
package de.jallefen.mapping.persistence.relation.iterator;

import java.util.Collection;
import java.util.Iterator;

public class FRelationCollectionIterator<E> implements IRelationIterator<E> {
	private Iterator<E> mIterator = null;
	
	public static final <E> FRelationCollectionIterator<E> createIterator(Iterator<E> pIterator) {
		return new FRelationCollectionIterator<E>(pIterator);
	}
	
	public static final <E> FRelationCollectionIterator<E> createIterator(Collection<E> pCollection) {
		return new FRelationCollectionIterator<E>(pCollection.iterator());
	}
	
	private FRelationCollectionIterator(Iterator<E> pIterator) {
		mIterator = pIterator;
	}
	
	@Override
	public boolean hasNext() {
		return mIterator.hasNext();
	}
	
	@Override
	public E next() {
		return mIterator.next();
	}
	
	@Override
	public void remove() {
		// Removal is delegated, so it changes the backing collection if the wrapped iterator
		// allows it.
		mIterator.remove();
	}
}
