/*
 * Tests name-based field access on FEntity subclasses, for an @AMappable class and for a plain
 * one. It checks the field names without the m prefix in declaration order, their types, and
 * reflective get and set. Wrong values and unknown names must come back as FEntityException, with
 * the class name and the field in the message.
 */
package de.jallefen.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.jallefen.mapping.base.annotations.AMappable;

import org.junit.Test;

public class FEntityTest {

	@AMappable
	public static class FPerson extends FEntity {
		private String mName;
		private int mAge;
		private boolean mActive;
		/**
		 * mCache has no accessors and is not among the expected field names.
		 */
		private transient String mCache;

		public String getName() { return mName; }
		public void setName(String pName) { mName = pName; }
		public int getAge() { return mAge; }
		public void setAge(int pAge) { mAge = pAge; }
		public boolean isActive() { return mActive; }
		public void setActive(boolean pActive) { mActive = pActive; }
	}

	/** Without annotation: all fields through the class reader. */
	public static class FPlain extends FEntity {
		private Double mValue;

		public Double getValue() { return mValue; }
		public void setValue(Double pValue) { mValue = pValue; }
	}

	@Test
	public void fieldAccessByName() throws Exception {
		FPerson tPerson = new FPerson();
		assertArrayEquals(new String[] {"Name", "Age", "Active"}, tPerson.getFieldNames());
		assertEquals(int.class, tPerson.getFieldType("Age"));
		tPerson.invokeSet("Ann", "Name");
		// Boxed values are accepted for primitive fields, and invokeGet returns them boxed, so 42
		// and Boolean.TRUE compare equal.
		tPerson.invokeSet(42, "Age");
		tPerson.invokeSet(true, "Active");
		assertEquals("Ann", tPerson.getName());
		assertEquals(42, tPerson.invokeGet("Age"));
		assertEquals(Boolean.TRUE, tPerson.invokeGet("Active"));

		FPlain tPlain = new FPlain();
		assertArrayEquals(new String[] {"Value"}, tPlain.getFieldNames());
		tPlain.invokeSet(1.5, "Value");
		assertEquals(1.5, tPlain.getValue(), 0.0);
	}

	@Test
	public void wrongValuesAreEntityErrors() throws Exception {
		try {
			// A String cannot be set into the int Age field. The message starts with the class
			// name, #, the field and "failed to invoke set".
			new FPerson().invokeSet("text", "Age");
			fail();
		} catch (FEntityException tExpected) {
			assertTrue(tExpected.getMessage(), tExpected.getMessage().startsWith(FPerson.class.getName() + "#Age: failed to invoke set"));
		}
		try {
			// An unknown name fails with "invalid field name" after the class name and the field.
			new FPerson().invokeGet("Size");
			fail();
		} catch (FEntityException tExpected) {
			assertEquals(FPerson.class.getName() + "#Size: invalid field name", tExpected.getMessage());
		}
	}
}
