/*
 * Holds the push messages waiting for one session in named slots, along with a queue of slot names
 * and the Jetty continuation of a parked request. addMessage stores a message that passes its own
 * check, queues its slot once and resumes the parked continuation. The resumed request calls
 * receiveMessages, which takes the slot at the head of the queue, looks up its configuration in
 * FContinuationManager, and builds the servlet action that renders those messages. Where locks
 * nest, mMessageSlots is taken first, then mDeliveryQueue, then the continuation.
 */
package de.jallefen.web.continuation;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.web.request.FRequest;
import de.jallefen.web.servlet.FServletException;
import de.jallefen.web.servlet.action.FServletAction;
import de.jallefen.web.servlet.action.FServletActionFactory;
import de.jallefen.web.session.IHttpSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.continuation.Continuation;

public class FContinuationReceiver
{
   /**
    * For this slot an action is still built, but its messages are neither handed to the request
    * nor cleared.
    */
   private static final String DEFAULT = "default";

   private final FLogger mLogger = FLoggerFactory.getLogger(this.getClass());
   private IHttpSession mSession = null;
   private Continuation mContinuation = null;
   /**
    * Maps slot name to messages; a slot's list is created on first use and afterwards only
    * emptied, never removed.
    */
   private Map<String, List<IContinuationMessage>> mMessageSlots = null;
   /**
    * Slot names in the order their first pending message arrived, each at most once.
    */
   private List<String> mDeliveryQueue = null;

   FContinuationReceiver (IHttpSession pSession)
   {
      mSession = pSession;
      mMessageSlots = new HashMap<String, List<IContinuationMessage>>();
      mDeliveryQueue = new ArrayList<String>();
   }

   public final void addMessage(String pSlot, IContinuationMessage pMessage)
   {
      mLogger.debug("[{}] slot message received", pSlot);

      // The slot is created before the check, so it exists even when the message is then
      // discarded.
      synchronized (mMessageSlots)
      {
         if (! mMessageSlots.containsKey(pSlot))
         {
            mLogger.debug("[{}] new message slot created", pSlot);
            mMessageSlots.put(pSlot, new ArrayList<IContinuationMessage> () );
         }
      }

      // The check runs outside the lock and receives this receiver, so it can inspect the session
      // or pending state.
      if (pMessage.checkMessage(this) == true)
      {
         synchronized (mMessageSlots)
         {
            mMessageSlots.get(pSlot).add(pMessage);
            mLogger.debug("[{}] message added to slot (size: {})", pSlot, mMessageSlots.get(pSlot).size() );

            synchronized (mDeliveryQueue)
            {
               if (! mDeliveryQueue.contains(pSlot))
               {
                  mDeliveryQueue.add(pSlot);
                  mLogger.debug("[{}] slot added to delivery queue (size: {})", pSlot, mDeliveryQueue.size() );
               }
            }

            // Without a parked continuation the message just waits until a later request finds it
            // through hasMessages or receiveMessages.
            if (mContinuation != null)
            {
               synchronized (mContinuation)
               {
                  mLogger.debug("[{}] resuming continuation", mSession.getSessionId() );
                  mContinuation.resume();
               }
               // resumed once: further messages wait for the next push request
               mContinuation = null;
            }
            else
            {
               mLogger.debug("[{}] no push available", mSession.getSessionId() );
            }
         }
      }
      else mLogger.debug("[{}] message discarded due message check", pSlot);
   }

   public final boolean hasMessages()
   {
      synchronized (mMessageSlots)
      {
         synchronized (mDeliveryQueue)
         {
            mLogger.debug("check if receiver has messages (queue size: {})", mDeliveryQueue.size() );
            Iterator<String> tSlot = mDeliveryQueue.iterator();

            // Queued slots found empty, for example after clearMessageSlot, are dropped from the
            // queue; names without a map entry stay queued.
            while (tSlot.hasNext() )
            {
               String tSlotName = tSlot.next();
               if (mMessageSlots.containsKey(tSlotName))
               {
                  if (mMessageSlots.get(tSlotName).isEmpty() == true)
                  {
                     tSlot.remove();
                     mLogger.debug("[{}] empty slot removed during message check", tSlotName);
                  }
                  else
                  {
                     mLogger.debug("[{}] messages found", tSlotName);
                     return true;
                  }
               };
            };
         }
      }

      mLogger.debug("no messages found");
      return false;
   }

   /**
    * Empties the list but keeps the slot and its queue entry; hasMessages later prunes that entry.
    */
   public final void clearMessageSlot(String pSlot)
   {
      synchronized (mMessageSlots)
      {
         if (mMessageSlots.containsKey(pSlot) == true)
         {
            int tSize = mMessageSlots.get(pSlot).size();
            mMessageSlots.get(pSlot).clear();

            mLogger.debug("[{}] slot cleared ( size: {} )", pSlot, tSize);
         }
      }
   }

   public final FServletAction receiveMessages(FRequest pRequest, FServletActionFactory pActionFactory) throws FContinuationException
   {
      synchronized (mMessageSlots)
      {
         synchronized (mDeliveryQueue)
         {
            String tCurrentSlot = null;
            String tContext = pRequest.getServlet().getWebAppRootKey();
            if (tContext == null) tContext = FContinuationManager.DEFAULT_CONTEXT;
            FContinuationManager.FContinuationSlot tSlot = null;

            // Returning null tells the caller there is nothing to deliver.
            if (mDeliveryQueue.isEmpty()) { mLogger.debug("delivery queue is empty, break"); return null; };

            boolean tFound = false;
            // The head slot is always dequeued, and if its list is empty an exception follows, so
            // the loop ends after one pass, either with messages found or by throwing.
            while ((tFound != true) && (mDeliveryQueue.isEmpty() != true))
            {
               tCurrentSlot = mDeliveryQueue.get(0);
               if (! mMessageSlots.containsKey(tCurrentSlot)) throw new FContinuationException("message slot [" + tCurrentSlot + "] not available");
               tFound = mMessageSlots.get(tCurrentSlot).isEmpty() != true;

               mDeliveryQueue.remove(tCurrentSlot);

               if ((tCurrentSlot == null) || (tFound == false))
                  throw new FContinuationException("no messages found");

               mLogger.debug("[{}] receiving {} messages", tCurrentSlot, mMessageSlots.get(tCurrentSlot).size() );
            };

            // Slot configuration depends on both slot name and the web app root key, which falls
            // back to DEFAULT_CONTEXT when absent.
            tSlot = FContinuationManager.getInstance().getContinuationSlot(tCurrentSlot, tContext);
            if (tSlot == null)
            {
               mLogger.warn("configuration for slot [{}], context [{}] not available", tCurrentSlot, tContext);
               // The slot has already left the queue, while its messages stay in the map.
               return null;
            }
            else
            {
               try
               {
                  FServletAction tAction = pActionFactory.createAction(tSlot.getSlotAction());
                  tAction.setActionName( tSlot.getSlotAction() );
                  tAction.setFunctionName( tSlot.getSlotFunction() );

                  if (! tCurrentSlot.equals(DEFAULT))
                  {
                     if (tSlot.getSlotPage() != null)
                     {
                        pRequest.setParameter("page", tSlot.getSlotPage());
                     }
                     // A copy is handed over because the slot list is cleared on the next line.
                     pRequest.setAttribute("ajax_objects", new ArrayList<IContinuationMessage>( mMessageSlots.get(tCurrentSlot) ));
                     // Java monitors are reentrant, so this thread can take the mMessageSlots lock
                     // it already holds.
                     clearMessageSlot(tCurrentSlot);
                  }

                  return tAction;
               }
               catch (FServletException tException)
               {
                  throw new FContinuationException("error creating action [" + tSlot.getSlotAction() + "]", tException);
               }
            }
         }
      }
   }

   public IHttpSession getSession()
   {
      return mSession;
   }

   public Continuation getContinuation()
   {
      return mContinuation;
   }

   /**
    * Passing null simply detaches the current continuation without resuming it.
    */
   public void setContinuation(Continuation pContinuation)
   {
      // under the lock that addMessage() holds while it resumes
      synchronized (mMessageSlots)
      {
         if (pContinuation != null)
         {
            // resume a previous, different continuation before replacing it
            if ((mContinuation != null) && (mContinuation != pContinuation))
            {
               synchronized(mContinuation)
               {
                  mContinuation.resume();
               }
            }
         }

         // Setting the same continuation again leaves it parked without a resume.
         mContinuation = pContinuation;
      }
   }
}
