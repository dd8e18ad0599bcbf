/*
 * Holds a database version as three string parts (major, minor, micro) mapped to columns of one
 * table, each starting at "0" so a fresh instance reads as version 0.0.0. The setters write each
 * part independently, and getDatabaseVersion joins the current values into one dotted string.
 */
package de.jallefen.persistence.database.util;

import de.jallefen.entity.persistence.FPersistableEntity;
import de.jallefen.mapping.base.EFieldMode;
import de.jallefen.mapping.base.annotations.AMappable;
import de.jallefen.mapping.base.annotations.AMappableField;
import de.jallefen.mapping.persistence.annotations.APersistable;
import de.jallefen.mapping.persistence.annotations.APersistableField;

/**
 * Database version POJO.
 * 
 */
@AMappable(FieldMode = EFieldMode.ANNOTATED)
@APersistable(Table = FDatabaseVersion.VERSION_TABLE)
public class FDatabaseVersion extends FPersistableEntity
{

	/**
	 * Also named by the class annotation, so changing this value changes the table the entity maps
	 * to.
	 */
	public final static String							VERSION_TABLE			= "version";

	public final static String							VERSION_FIELD_MAJOR	= "major";

	public final static String							VERSION_FIELD_MINOR	= "minor";

	public final static String							VERSION_FIELD_MICRO	= "micro";

	/**
	 * Column names come from the constants above; changing a constant renames the mapped column.
	 */
	@AMappableField
	@APersistableField(Column = VERSION_FIELD_MAJOR)
	private String											mMajor					= "0";

	@AMappableField
	@APersistableField(Column = VERSION_FIELD_MINOR)
	private String											mMinor					= "0";

	@AMappableField
	@APersistableField(Column = VERSION_FIELD_MICRO)
	private String											mMicro					= "0";

	/**
	 * Returns database version formated as %major%.%minor%.%micro%
	 * 
	 * @return formated version
	 */
	public String getDatabaseVersion ()
	{
		// Example: major "2", minor "10" and the default micro give "2.10.0"; a part set to null
		// appears as "null".
		StringBuilder tVersion = new StringBuilder();

		tVersion.append(mMajor);
		tVersion.append(".");
		tVersion.append(mMinor);
		tVersion.append(".");
		tVersion.append(mMicro);

		return tVersion.toString();
	}

	/**
	 * @return major version number
	 */
	public final String getMajor ()
	{
		return mMajor;
	}

	public final void setMajor (String pMajor)
	{
		mMajor = pMajor;
	}

	public final String getMinor ()
	{
		return mMinor;
	}

	public final void setMinor (String pMinor)
	{
		mMinor = pMinor;
	}

	public final String getMicro ()
	{
		return mMicro;
	}

	public final void setMicro (String pMicro)
	{
		mMicro = pMicro;
	}

}
