package de.jallefen.mapping.persistence;

/**
 *  Specifies how a field is mapped to a column in a database table.
 *
 */
public enum EColumnType {
    /**
     *  The field value contains the data of a database table column. This is the default
     *  column type for a persistent field.
     */
    COLUMN,

    /**
     *  The field value is represented by a collection of data objects. Those objects contain
     *  the data of the subtable rows that belong to the primary record.
     */
    COLLECTION,

    /**
     *  The field value is represented by one single object. This object contains the data
     *  of a single subtable row which belong to the primary record.
     */
    SUBTABLE
}
