/*
 * Exposes runtime log4j control over JMX through Spring annotations. An operation changes the
 * level of every logger the factory returns for a name, and an attribute lists the known logger
 * names. Another pair of attributes switches a telnet appender on the root logger on or off and
 * sets its port. The appender state lives in two instance fields, and the port setter restarts an
 * active appender so the new port takes effect.
 */
package de.jallefen.logging.log4j;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.net.TelnetAppender;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * {@link ManagedResource} for Loggers
 * 
 * @JMX.MBeanResource
 */
@ManagedResource(
	objectName="Jallefen-Core:name=Logging",
	description="Extended runtime log configuration Bean"
)
public class FLoggerController {
	/**
	 * Shared by the static level operation and the instance methods for their own messages.
	 */
	static FLogger sLogger = FLoggerFactory.getLogger( FLoggerController.class );

	/**
	 * Read only when the appender is created, so a change reaches an active appender only through
	 * the restart in setRemotePort.
	 */
	private int     mRemotePort     = 8023;
	/**
	 * Guards both activate and deactivate, so repeated on or off calls are no-ops instead of
	 * adding or removing the appender twice.
	 */
	private boolean mRemoteActive   = false;

	@ManagedOperation( description = "Sets a defined logging level for a specified logger" )
	@ManagedOperationParameters( {
			@ManagedOperationParameter( name="pName",  description = "logger name" ),
			@ManagedOperationParameter( name="pLevel", description = "logging level" )
	} )
	public static void setDebugLevel( String pName, String pLevel ) {
		// check requested Loglevel exist
		if ( null == Level.toLevel( pLevel, null ) ) {
			// Passing null as the default makes toLevel return null for an unknown name, so a
			// misspelt level is rejected here and no logger changes.
			sLogger.error( "requested loglevel [{}] doesn't exist!", pLevel );
			return;
		}

		// check requested Logger already exist
		List<FLogger> tLoggerList = FLoggerFactory.getLoggers( pName );

		if ( tLoggerList.isEmpty() ) {
			sLogger.error( "no logger with requested name [{}] exist!", pName );
			return;
		}

		// set desired loglevel to logger
		for ( FLogger tLogger : tLoggerList ) {
			// The level goes to the log4j logger of the same name, not to the FLogger wrapper
			// itself.
			FLoggerController.setLogLevel( tLogger, Level.toLevel( pLevel, null ) );
		}
	}

	private static void setLogLevel( FLogger pLogger, Level pLevel ) {
		LogManager.getLogger( pLogger.getName() ).setLevel( pLevel );
		sLogger.info( "logging level for logger {} changed to {}", pLogger.getName(), pLevel );
	}

	/**
	 * exposing active loggers
	 * 
	 * @return activeLogger
	 */
	@ManagedAttribute(
		description     = "ActiveLogger",
		currencyTimeLimit = 15								// no need for polling less than 15s ago
															// = 15 max to cache value
	)
	public String[] getActiveLoggers() {
		Set<String> tLoggers = FLoggerFactory.getLoggers().keySet();
		// Empty array when the factory holds no loggers.
		return tLoggers.toArray( new String[] {} );
	}

	/**
	 * exposing used Port for RemoteAppender
	 * 
	 * @return mRemotePort
	 */
	@ManagedAttribute(
		description = "Port RemoteAppender"
	)
	public int getRemotePort() {
		return mRemotePort;
	}

	/**
	 * @param pRemotePort the mRemotePort to set
	 */
	@ManagedAttribute(
		description = "Port RemoteAppender"
	)
	public void setRemotePort( int pRemotePort ) {
		mRemotePort = pRemotePort;

		// if remoteAppender is active, replug Appender to use new port
		if ( mRemoteActive ) {
			// Removal must come first: activate does nothing while the flag is still true.
			deActivateRemoteAppender();
			activateRemoteAppender();
		}
	}

	/**
	 * @return mRemoteActive
	 */
	@ManagedAttribute( description = "Status RemoteAppender" )
	public boolean getRemoteAppenderStatus() {
		return mRemoteActive;
	}

	/**
	 * @param pStatus switch RemoteAppender on / off
	 */
	@ManagedAttribute( description = "Status RemoteAppender" )
	public void setRemoteAppenderStatus( boolean pStatus ) {
		if ( pStatus ) {
			activateRemoteAppender();
		}
		else {
			deActivateRemoteAppender();
		}
	}

	private void activateRemoteAppender() {
		if ( !mRemoteActive ) {
			TelnetAppender tRemoteAppender = new TelnetAppender();
			// Lines end with \r\n for telnet clients.
			PatternLayout  tLayout         = new PatternLayout( "%d{yyyy-MM-dd HH:mm:ss.SSS} [%-5p] (%c{1}:%L) - %m\r\n" );

			tRemoteAppender.setName( "Remote" );
			tRemoteAppender.setLayout( tLayout );
			tRemoteAppender.setPort( mRemotePort );
			// Must follow setPort, since activateOptions starts listening on the configured port.
			tRemoteAppender.activateOptions();

			LogManager.getRootLogger().addAppender( tRemoteAppender );
			mRemoteActive = true;
		}
	}

	private void deActivateRemoteAppender() {
		if ( mRemoteActive ) {
			// Found by the fixed name set in activateRemoteAppender.
			Appender tAppender = LogManager.getRootLogger().getAppender( "Remote" );
			LogManager.getRootLogger().removeAppender( tAppender );
			tAppender.close();
			mRemoteActive = false;
		}
	}
}
