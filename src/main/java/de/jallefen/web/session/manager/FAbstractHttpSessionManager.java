package de.jallefen.web.session.manager;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.web.request.FRequest;
import de.jallefen.web.session.IHttpSession;

import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

/**
 * <b>abstract session manager</b><br/>
 */
public abstract class FAbstractHttpSessionManager implements BeanFactoryAware {

    // ------------------------------------------------------------------
    // ( i n s t a n c e   f i e l d s )
    // ------------------------------------------------------------------

    private BeanFactory mBeanFactory;

    protected final FLogger mLogger = FLoggerFactory.getLogger(this.getClass());

    // ------------------------------------------------------------------
    // ( p u b l i c
    // ( i n s t a n c e   m e t h o d s )
    // ------------------------------------------------------------------

    public abstract void shutdown();

    public abstract boolean isValid(final IHttpSession pSession);

    public abstract IHttpSession createSession(final FRequest pRequest);

    public abstract IHttpSession createSession(final FRequest pRequest, final Class<? extends IHttpSession> pSessionClass);

    public abstract IHttpSession getSession(final String pSessionId);
    
    /**
     * get session from request param 'sid' (session id)
     * 
     * @param pRequest
     * @return
     */
    public abstract IHttpSession getSession(final FRequest pRequest);

    /**
     * get session from request param 'sid' (session id)
     * 
     * @param pRequest
     * @return
     */
    public abstract IHttpSession getSession(final FRequest pRequest, final boolean pUpdateTimeout);

    public abstract List<IHttpSession> getSessions();
    
    public abstract void setSession(final IHttpSession pSession);
    
    public abstract void removeSession(final IHttpSession pSession);

    // ------------------------------------------------------------------
    // ( p r o t e c t e d
    // ( i n s t a n c e   m e t h o d s ] )
    // ------------------------------------------------------------------

    /**
     * Returns the bean factory to let subclasses lookup members by type.
     * 
     * @return the bean factory (or {@literal null} if none available).
     */
    protected BeanFactory getBeanFactory() {
        
        return mBeanFactory;
    }

    /**
     * {@inheritDoc}
     */
    public void setBeanFactory(BeanFactory pBeanFactory) throws BeansException {

        mBeanFactory = pBeanFactory;
    }
}
