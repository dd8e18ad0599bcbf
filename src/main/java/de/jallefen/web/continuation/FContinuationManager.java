/*
 * Keeps one shared manager that holds two maps. Slots come from XML configuration and are keyed by
 * name and then by context. Receivers are keyed by session id and are added and removed as
 * sessions come and go. addMessage passes each message for a slot to every current receiver. The
 * receiver map is guarded by its own lock, while the slot map is filled during configuration
 * without locking.
 */
package de.jallefen.web.continuation;

import de.jallefen.config.FConfigurationException;
import de.jallefen.config.IConfigurable;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.web.session.IHttpSession;
import de.jallefen.xml.FXmlIterator;
import de.jallefen.xml.IXmlElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FContinuationManager implements IConfigurable
{
   /**
    * Used when the configuration root has no context attribute, and by the one-argument slot
    * lookup.
    */
   public static final String DEFAULT_CONTEXT = "DefaultContext";
   public static final String CONFIGURATION_NAME = "continuations";

   /**
    * A plain holder for one configured slot, filled in readConfiguration. Name, context, action
    * and function are set there, while page stays null unless configured.
    */
   class FContinuationSlot
   {
      private String mSlotName = null;
      private String mSlotContext = null;
      private String mSlotAction = null;
      private String mSlotFunction = null;
      private String mSlotPage = null;

      public String getSlotAction()
      {
         return mSlotAction;
      }
      public void setSlotAction(String pSlotAction)
      {
         mSlotAction = pSlotAction;
      }
      public final String getSlotContext()
      {
         return mSlotContext;
      }
      public final void setSlotContext(String pSlotContext)
      {
         mSlotContext = pSlotContext;
      }
      public String getSlotFunction()
      {
         return mSlotFunction;
      }
      public void setSlotFunction(String pSlotFunction)
      {
         mSlotFunction = pSlotFunction;
      }
      public String getSlotName()
      {
         return mSlotName;
      }
      public void setSlotName(String pSlotName)
      {
         mSlotName = pSlotName;
      }
      public final String getSlotPage()
      {
         return mSlotPage;
      }
      public final void setSlotPage(String pSlotPage)
      {
         mSlotPage = pSlotPage;
      }
   }

   /**
    * Volatile so the null check in getInstance sees the instance written by the constructor.
    */
   private volatile static FContinuationManager sInstance = null;

   private final FLogger mLogger = FLoggerFactory.getLogger(this.getClass());
   /**
    * Outer key is the slot name, inner key the context, so one slot is kept per name and context
    * pair.
    */
   private Map<String, Map<String, FContinuationSlot>> mSlots = null;
   private Map<String, FContinuationReceiver> mReceivers = null;

   /**
    * The constructor stores itself in sInstance, which is how getInstance keeps the first object
    * for all later calls.
    */
   private FContinuationManager()
   {
      mSlots = new HashMap<String, Map<String,FContinuationSlot>>();
      mReceivers = new HashMap<String, FContinuationReceiver>();
      sInstance = this;
   }

   /**
    * Creates the manager on the first call. Afterwards the instance set by the constructor is
    * returned.
    */
   public final synchronized static FContinuationManager getInstance()
   {
      if (sInstance == null)
      {
         synchronized(FContinuationManager.class)
         {
            if (sInstance != null)
            {
               return sInstance;
            }
            return new FContinuationManager();
         }
      }

      return sInstance;
   }

   public synchronized void addReceiver(IHttpSession pSession)
   {
      mLogger.debug("[{}]: added receiver to continuation manager", pSession.getSessionId());

      // The map is also locked on itself because getReceiver takes only this lock and not the
      // manager's.
      synchronized (mReceivers)
      {
         FContinuationReceiver tReceiver = new FContinuationReceiver(pSession);
         // Adding a session id again replaces the earlier receiver for that session.
         mReceivers.put(pSession.getSessionId(), tReceiver);
      }
   }

   public synchronized void removeReceiver(IHttpSession pSession)
   {
      synchronized (mReceivers)
      {
         mReceivers.remove(pSession.getSessionId());
      }
   }

   public FContinuationReceiver getReceiver(String pSessionId)
   {
      synchronized (mReceivers)
      {
         // Returns null for a session id that has no receiver.
         return mReceivers.get(pSessionId);
      }
   }

   public FContinuationReceiver getReceiver(IHttpSession pSession)
   {
      return getReceiver(pSession.getSessionId());
   }

   /**
    * Every receiver present at call time gets the same message object. With no receivers, nothing
    * happens.
    */
   public synchronized void addMessage(String pSlot, IContinuationMessage pMessage)
   {
      mLogger.debug("[{}]: message received by continuation manager", pSlot);

      // Holding the map lock keeps add and remove out while iterating, which would otherwise break
      // the HashMap iterator.
      synchronized (mReceivers)
      {
         Iterator<FContinuationReceiver> tReceivers = mReceivers.values().iterator();
         while (tReceivers.hasNext() )
         {
            FContinuationReceiver tReceiver = tReceivers.next();
            tReceiver.addMessage(pSlot, pMessage);
         }
      }
   }

   public void addContinuationSlot(FContinuationSlot pSlot)
   {
      // Creates the inner context map the first time a slot name appears.
      if (! mSlots.containsKey(pSlot.getSlotName()))
      {
         mSlots.put(pSlot.getSlotName(), new HashMap<String, FContinuationSlot>());
      }

      Map<String, FContinuationSlot> mNamedSlots = mSlots.get(pSlot.getSlotName());
      // A slot with the same name and context replaces the earlier one.
      mNamedSlots.put(pSlot.getSlotContext(), pSlot);
   }

   public FContinuationSlot getContinuationSlot(String pSlot)
   {
      return getContinuationSlot(pSlot, DEFAULT_CONTEXT);
   }

   public FContinuationSlot getContinuationSlot(String pSlot, String pContext)
   {
      // Returns null for an unknown name, and the next line returns null for a known name without
      // that context.
      if (! mSlots.containsKey(pSlot)) return null;
      Map<String, FContinuationSlot> mNamedSlots = mSlots.get(pSlot);
      return mNamedSlots.get(pContext);
   }

   @Override
   public IConfigurable getConfigurable(String pName)
   {
      return null;           // no children available
   }

   @Override
   public String getConfigurationName()
   {
      return CONFIGURATION_NAME;
   }

   @Override
   public void readConfiguration(IXmlElement pRootElement) throws FConfigurationException
   {
      // One context applies to every slot under this root. For example, context="" with slot
      // name="news" registers under ("news", DefaultContext).
      String tContext = pRootElement.getAttribute("context");
      if (tContext == null || tContext.length() == 0) tContext = DEFAULT_CONTEXT;

      FXmlIterator tSlotIterator = pRootElement.getChildElements("slot");
      mLogger.info("configuring continuation manager");

      while (tSlotIterator.hasNext() )
      {
         IXmlElement tSlot = tSlotIterator.next();
         String tSlotName = tSlot.getAttribute("name");
         // Name, action and function are required. The first missing one throws, but slots from
         // earlier elements stay registered.
         if (tSlotName == null || tSlotName.length() == 0)
            throw new FConfigurationException ("attribute <name> expected for continuation configuration");
         String tSlotAction = tSlot.getAttribute("action");
         if (tSlotAction == null || tSlotAction.length() == 0)
            throw new FConfigurationException ("attribute <action> expected for continuation configuration");
         String tSlotFunction = tSlot.getAttribute("function");
         if (tSlotFunction == null || tSlotFunction.length() == 0)
            throw new FConfigurationException ("attribute <function> expected for continuation configuration");
         String tSlotPage = tSlot.getAttribute("page");

         FContinuationSlot tContinuationSlot = new FContinuationSlot();
         tContinuationSlot.setSlotName(tSlotName);
         tContinuationSlot.setSlotContext(tContext);
         tContinuationSlot.setSlotAction(tSlotAction);
         tContinuationSlot.setSlotFunction(tSlotFunction);
         // Page is optional and stays null when absent or empty.
         if (tSlotPage != null && tSlotPage.length() > 0) tContinuationSlot.setSlotPage(tSlotPage);
         addContinuationSlot(tContinuationSlot);
         mLogger.info("continuation slot [{}] on context [{}] registered", tSlotName, tContext);
      }
   }


}
