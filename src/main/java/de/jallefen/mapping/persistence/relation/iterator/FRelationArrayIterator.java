/*
 * Read-only iterator over an array, stepping a position index from zero up to the array's length.
 */
package de.jallefen.mapping.persistence.relation.iterator;

import java.util.NoSuchElementException;

public class FRelationArrayIterator<E> implements IRelationIterator<E> {
	private E[] mArray = null;
	private int mPosition = 0;
	
	public FRelationArrayIterator(E[] pArray) {
		mArray = pArray;
	}
	
	@Override
	public boolean hasNext() {
		return (mPosition < mArray.length);
	}
	
	@Override
	public E next() {
		// Past the last element this throws NoSuchElementException rather than an index error.
		if (hasNext()) {
			return mArray[mPosition++];
		} else {
			throw new NoSuchElementException();
		}
	}
	
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
