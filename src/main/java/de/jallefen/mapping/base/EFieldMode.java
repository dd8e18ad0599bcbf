package de.jallefen.mapping.base;

/**
 * Field implementation mode for {@link AMappable}
 */
public enum EFieldMode {
	/**
	 * Determine the fields to be mapped based on given class.
	 * <p>
	 * In order to use {@link #FULL} mode, the following conditions must be satisfied:
	 * <ul>
	 * <li>All <code>private</code>, non-<code>final</code>, non-<code>static</code> and
	 * non-<code>transient</code> fields of the class and its superclasses will be mapped.
	 * <li>The mapping class must define the methods named <i>getXXXXX</i> as well as <i>setXXXXX</i>
	 * for each field declaration <i>XXXXX</i>.
	 * </ul>
	 */
	FULL,
	/**
	 * Use the {@link AMappableField} annotation for the fields to be mapped.
	 * The following fields will automatically be used for mapping:
	 * <ul>
	 * <li>the field is annotated with <code>@</code>{@link AMappableField},
	 * <li>the field is declared as <code>private</code> (nevertheless whether there are
	 * any <code>Getter</code>/<code>Setter</code> methods declared),
	 * <li>the field is <b>not</b> declared as <code>final</code>,
	 * <li>the field is <b>not</b> declared as <code>static</code>,
	 * <li>the field is <b>not</b> declared as <code>transient</code>.
	 * </ul>
	 * <p>
	 * Fields that do not comply with the conditions listed above will be ignored.
	 */
	ANNOTATED;

	/**
	 * Returns the {@link #name} of this enum constant in lower case.
	 * 
	 * @return lower case name of constant
	 */
	@Override
	public String toString() {
		// For display only, e.g. "FULL" gives "full" in the reader's trace log. valueOf needs the
		// upper case name() form, so EFieldMode.valueOf(toString()) throws
		// IllegalArgumentException.
		return name().toLowerCase();
	}
}
