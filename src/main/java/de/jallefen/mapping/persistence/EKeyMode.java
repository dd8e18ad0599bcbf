package de.jallefen.mapping.persistence;

public enum EKeyMode {
    /**
     *  Specifies that the database is able to generate the key value
     *  for this field when the object is inserted into the database.
     */
    AUTO,

    /**
     *  Specifies that the key value for the given field is generated.
     */
    GENERATE,

    /**
     *  Specifies that the key value for the given field is known when the object
     *  is inserted into the database.
     */
    MANUALLY;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
