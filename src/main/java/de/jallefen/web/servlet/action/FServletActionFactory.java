/*
 * Maps logical action names to action classes and builds a fresh action object each time a name is
 * requested. readConfiguration fills the map from the root's child action elements, each giving a
 * name attribute and a class name as its value. createAction only looks names up, so the
 * configuration must be read first or every lookup fails. Names are stored and looked up in lower
 * case, so matching ignores case.
 */
package de.jallefen.web.servlet.action;

import de.jallefen.config.FConfigurationException;
import de.jallefen.config.IConfigurable;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.web.servlet.FServletException;
import de.jallefen.xml.FXmlIterator;
import de.jallefen.xml.IXmlElement;

import java.util.HashMap;
import java.util.Map;

/**
 * class to create actions by there name
 *
 */
public class FServletActionFactory implements IConfigurable
{

	public static final String CONFIGURATION_NAME = "actions";

	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

	/**
	 * Keys are lower-cased action names; values are classes checked at configuration time to be
	 * FServletAction subtypes.
	 */
	private final Map<String, Class<? extends FServletAction>> mActionMap = new HashMap<String, Class<? extends FServletAction>>();

	public FServletActionFactory()
	{
	}

	/**
	 * return a new created instance of an action class by the logical action name
	 *
	 * @param pActionName The logical action name (not class name!)
	 * @return
	 * @throws FServletException
	 */
	public FServletAction createAction(String pActionName) throws FServletException
	{
		if (pActionName == null)
		{
			throw new FServletException("<null> is not allowed for action name");
		} // if

		// Lower-casing matches the keys stored by readConfiguration, so "Login" and "login" find
		// the same class.
		Class<? extends FServletAction> tActionClass = mActionMap.get(pActionName.toLowerCase());

		if (tActionClass != null)
		{
			try
			{
				// Each call builds a new instance through the public no-argument constructor; a
				// missing constructor or one that throws is wrapped below.
				return tActionClass.newInstance();
			} // try
			catch(Exception tException)
			{
				throw new FServletException("error creating instance of action class [" + tActionClass.getName() + "]", tException);
			} // catch
		} // if
		else
		{
			throw new FServletException("no actionclass found for action [" + pActionName + "]");
		} // else
	} // createAction

	/**
	 * @see de.jallefen.config.IConfigurable#getConfigurable(java.lang.String)
	 */
	@Override
	public IConfigurable getConfigurable(String pName)
	{
		// No nested configurables exist below the action factory.
		return null;
	}

	/**
	 * @see de.jallefen.config.IConfigurable#getConfigurationName()
	 */
	@Override
	public String getConfigurationName()
	{
		return CONFIGURATION_NAME;
	}

	/**
	 * @see de.jallefen.config.IConfigurable#readConfiguration(de.jallefen.xml.IXmlElement)
	 */
	@Override
	public void readConfiguration(IXmlElement pRootElement) throws FConfigurationException
	{
		FXmlIterator tActionIterator = pRootElement.getChildElements("action");

		mLogger.info("configuring action factory");

		// Any invalid entry aborts the loop, but entries registered before it stay in the map.
		while (tActionIterator.hasNext())
		{
			IXmlElement tAction = tActionIterator.next();
			String tActionName = tAction.getAttribute("name");

			if (tActionName == null)
			{
				throw new FConfigurationException("attribute <name> expected for action configuration");
			} // if

			String tActionClassName = tAction.getValue();

			if (tActionClassName == null)
			{
				throw new FConfigurationException("value expected for action [" + tActionName + "] in configuration");
			} // if

			Class tActionClass = null;

			try
			{
				// Class.forName loads the class with this class's loader and runs its static
				// initializers.
				tActionClass = Class.forName(tActionClassName);
			} // try
			catch(ClassNotFoundException tException)
			{
				throw new FConfigurationException("class [" + tActionClassName + "] for action [" + tActionName + "] not found", tException);
			} // catch

			// This check lets createAction return the created instances typed as FServletAction.
			if (!FServletAction.class.isAssignableFrom(tActionClass))
			{
				throw new FConfigurationException("action class [" + tActionClassName + "] is not assignable from FServletAction");
			} // if

			// A repeated name, in any letter case, replaces the earlier class, so the last entry
			// wins.
			mActionMap.put(tActionName.toLowerCase(), tActionClass);

			mLogger.info("action [{}] registered", tActionName);
		} // while
	}

}
