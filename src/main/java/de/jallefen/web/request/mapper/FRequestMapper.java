/*
 * Converts request parameter strings into typed values and typed values back into strings.
 * map(String, Class) picks a branch by the expected class: numbers and booleans go through the
 * wrapper constructors, and the SQL date types go through SimpleDateFormat patterns held in
 * mMapPattern. map(Object) formats those SQL types with the same patterns and uses toString for
 * everything else. readConfiguration merges configured patterns into the map, so they replace the
 * constructor defaults for later calls in both directions. A failed conversion surfaces as an
 * FRequestException carrying the original exception.
 */
package de.jallefen.web.request.mapper;

import de.jallefen.config.FConfigurationProperties;
import de.jallefen.config.IConfigurable;
import de.jallefen.web.request.FRequestException;
import de.jallefen.xml.IXmlElement;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FRequestMapper implements IConfigurable {

	public static final String CONFIGURATION_NAME = "request-mapping";
	public static final String CONFIGURATION_ELEMENT = "mapping";

	/**
	 * The keys "date", "time" and "timestamp" are read on every map call, so one key changes
	 * parsing and formatting together.
	 */
	private final Map<String, String> mMapPattern;
	
	public FRequestMapper() {

		mMapPattern = new HashMap<String, String>();
		mMapPattern.put("date", "yyyy-MM-dd");
		mMapPattern.put("time", "HH:mm:ss");
		mMapPattern.put("timestamp", "yyyy-MM-dd HH:mm:ss");
		mMapPattern.put("double", "#0.0");
	}

	/**
	 * Null stays null for any expected class; a non-null parameter needs a non-null
	 * pExpectedClass, since isEnum is called on it. A primitive and its wrapper share a branch, so
	 * int.class and Integer.class both yield a boxed Integer.
	 */
	@SuppressWarnings("deprecation")
	public Object map(String pParameter, Class<?> pExpectedClass) throws FRequestException {

		if(pParameter == null) {
			return null;
		}
		else if(pExpectedClass.isEnum()) {
			// No Enum.valueOf lookup happens here, so the result is the raw String, not a
			// constant.
			return pParameter;
		}
		else if(pExpectedClass.equals(String.class)) {
			return pParameter;

		}
		else if(pExpectedClass.equals(Boolean.class) || pExpectedClass.equals(boolean.class)) {
			try {
				// Boolean(String) yields true only for "true" in any letter case, so "yes" or "1"
				// map to false rather than failing.
				return new Boolean(pParameter);
			}
			catch(NumberFormatException tException) {
				throw new FRequestException(
					"parameter [" + pParameter + "] can not be mapped to <java.lang.Boolean>",
					tException);
			}
		}
		else if(pExpectedClass.equals(Byte.class) || pExpectedClass.equals(byte.class)) {
			try {
				// Empty or non-numeric text, or an out-of-range value such as "300" for byte,
				// makes the constructor throw NumberFormatException, which is rewrapped.
				return new Byte(pParameter);
			}
			catch(NumberFormatException tException) {
				throw new FRequestException(
					"parameter [" + pParameter + "] can not be mapped to <java.lang.Byte>",
					tException);
			}
		}
		else if(pExpectedClass.equals(Short.class) || pExpectedClass.equals(short.class)) {
			try {
				return new Short(pParameter);
			}
			catch(NumberFormatException tException) {
				throw new FRequestException(
					"parameter [" + pParameter + "] can not be mapped to <java.lang.Short>",
					tException);
			}
		}
		else if(pExpectedClass.equals(Integer.class) || pExpectedClass.equals(int.class)) {
			try {
				return new Integer(pParameter);
			}
			catch(NumberFormatException tException) {
				throw new FRequestException(
					"parameter [" + pParameter + "] can not be mapped to <java.lang.Integer>",
					tException);
			}
		}
		else if(pExpectedClass.equals(Long.class) || pExpectedClass.equals(long.class)) {
			try {
				return new Long(pParameter);
			}
			catch(NumberFormatException tException) {
				throw new FRequestException(
					"parameter [" + pParameter + "] can not be mapped to <java.lang.Long>",
					tException);
			}
		}
		else if(pExpectedClass.equals(Float.class) || pExpectedClass.equals(float.class)) {
			try {
				return new Float(pParameter);
			}
			catch(NumberFormatException tException) {
				throw new FRequestException(
					"parameter [" + pParameter + "] can not be mapped to <java.lang.Float>",
					tException);
			}
		}
		else if(pExpectedClass.equals(Double.class) || pExpectedClass.equals(double.class)) {
			try {
				// Any Exception is rewrapped here; forms such as "1e3" or "NaN" are accepted.
				return new Double(pParameter);
			}
			catch(Exception tException) {
				throw new FRequestException(
					"parameter [" + pParameter + "] can not be mapped to <java.lang.Double>",
					tException);
			}
		}
		else if(pExpectedClass.equals(Date.class)) {

			// Empty text means no value for the three SQL date types, whereas the numeric branches
			// reject it.
			if(pParameter.equals("")) {
				return null;
			}
			
			try {
				// A fresh formatter per call keeps SimpleDateFormat parse state from being shared
				// between calls. It is lenient by default, so out-of-range fields roll over, and
				// parse(String) may stop early, so trailing text is ignored.
				SimpleDateFormat tDateFormat = new SimpleDateFormat(mMapPattern.get("date"));
				return new Date(tDateFormat.parse(pParameter).getTime());
			}
			catch(ParseException tException) {
				throw new FRequestException(
					"parameter [" + pParameter + "] can not be mapped to <java.sql.Date>",
					tException);
			}
		}
		else if(pExpectedClass.equals(Time.class)) {

			if(pParameter.equals("")) {
				return null;
			}
			
			try {
				SimpleDateFormat tDateFormat = new SimpleDateFormat(mMapPattern.get("time"));
				// With "HH:mm:ss", "12:30:05" becomes 12:30:05 on the epoch day, because date
				// fields absent from the pattern take the formatter's defaults in the default time
				// zone.
				return new Time(tDateFormat.parse(pParameter).getTime());
			}
			catch(ParseException tException) {
				throw new FRequestException(
					"parameter [" + pParameter + "] can not be mapped to <java.sql.Time>",
					tException);
			}
		}
		else if(pExpectedClass.equals(Timestamp.class)) {

			if(pParameter.equals("")) {
				return null;
			}
			
			try {
				SimpleDateFormat tDateFormat = new SimpleDateFormat(mMapPattern.get("timestamp"));
				return new Timestamp(tDateFormat.parse(pParameter).getTime());
			}
			catch(ParseException tException) {
				throw new FRequestException(
					"parameter [" + pParameter + "] can not be mapped to <java.sql.Timestamp>",
					tException);
			}
		}
		else {
			// Any other class, including Character and java.util.Date, is rejected.
			throw new FRequestException("mapping to " + pExpectedClass.getName() + " not supported");
		}
	}

	/**
	 * java.sql.Date, Time and Timestamp are separate subclasses of java.util.Date, so their branch
	 * order does not change the result; a plain java.util.Date falls through to toString().
	 */
	public String map(Object pValue) {

		if(pValue == null) {
			return null;
		}
		else if(pValue instanceof String) {
			return (String) pValue;
		}
		else if(pValue instanceof Date) {
			SimpleDateFormat tDateFormat = new SimpleDateFormat(mMapPattern.get("date"));
			return tDateFormat.format((Date) pValue);
		}
		else if(pValue instanceof Time) {
			SimpleDateFormat tDateFormat = new SimpleDateFormat(mMapPattern.get("time"));
			return tDateFormat.format((Time) pValue);
		}
		else if(pValue instanceof Timestamp) {
			SimpleDateFormat tDateFormat = new SimpleDateFormat(mMapPattern.get("timestamp"));
			return tDateFormat.format((Timestamp) pValue);
		}
		else if(pValue instanceof Long) {
			return pValue.toString();
		}
		else if(pValue instanceof Integer) {
			return pValue.toString();
		}
		else if(pValue instanceof Short) {
			return pValue.toString();
		}
		else if(pValue instanceof Byte) {
			return pValue.toString();
		}
		else if(pValue instanceof Double) {
			return pValue.toString();
		}
		else if(pValue instanceof Float) {
			return pValue.toString();
		}
		else if(pValue instanceof Character) {
			return pValue.toString();
		}
		else if(pValue instanceof Boolean) {
			return pValue.toString();
		}
		else {
			return pValue.toString();
		}
	}

	// *************************************************************************
	// IConfigurable implementation
	// *************************************************************************

	@Override
	public IConfigurable getConfigurable(String pName) {
		// No nested configurables are offered.
		return null;
	}

	@Override
	public String getConfigurationName() {
		return CONFIGURATION_NAME;
	}

	@Override
	public void readConfiguration(IXmlElement pRootElement) {

		// Each property name/value pair read for CONFIGURATION_ELEMENT is put into mMapPattern,
		// overwriting a default with the same key or adding a new key.
		FConfigurationProperties tConfProps = new FConfigurationProperties(CONFIGURATION_ELEMENT);
		tConfProps.readConfig(pRootElement);
		
		Properties tProperties = tConfProps.getProperties();
		Enumeration<?> tNames = tProperties.propertyNames();
		while(tNames.hasMoreElements()) {
			String tName = (String) tNames.nextElement();
			String tValue = tProperties.getProperty(tName);
			mMapPattern.put(tName, tValue);
		}
	}
}
