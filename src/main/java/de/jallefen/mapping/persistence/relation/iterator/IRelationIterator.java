/*
 * Marker subtype of Iterator shared by the relation iterators, adding no methods.
 */
package de.jallefen.mapping.persistence.relation.iterator;

import java.util.Iterator;

public interface IRelationIterator<E> extends Iterator<E> {
}
