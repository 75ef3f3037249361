package com.nortaro.aga.analysis.event;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A mechanism for generating event senders and receivers
 * 
 * 
 *
 */
public abstract /* singleton */ class EventTransportFactory {
	static Log LOGGER = LogFactory.getLog(EventTransportFactory.class);
	private static EventTransportFactory 
					factory, 
					defaultFactory ;

	private static File rootDir ;

	/**
	 * Used when the transport is a simple file system.
	 * 
	 * @param logParent	The log directory in which the events subdir will be installed
	 * @return	The directory into which events should be written
	 */
	public static File setRootDir( File logParent ) {
		// The events directory is a sibling of logParent, not inside it: /a/b/log gives
		// /a/b/temp/events. A logParent with no parent gives the relative path temp/events.
		rootDir = new File( logParent.getParent(), "temp/events" );
		return rootDir ;
	}
	
	public static File getRootDir() {
		return rootDir ;
	}
	
	/**
	 * A root event factory for the system. If no factory has been set explicitly, a default
	 * one will be installed.
	 * 
	 * @return The current event transport factory 
	 */
	public static EventTransportFactory getInstance() {
		// Created lazily on first use. defaultFactory is recorded only on this path.
		if ( factory == null ) {
			factory = new JMSEventTransportFactory() ;
			defaultFactory = factory ;
		}
		return factory ;
	}
	
	/**
	 * A receiver then can wait for an event message.
	 * 
	 * @return	The specific object to receive progress events
	 * @throws EventTransportException 
	 */
	public abstract EventReceiver getEventReceiver(String selectElements, String messageSelector) throws EventTransportException ;
	
	/**
	 * A receiver then can wait for an event message.
	 * 
	 * @return	The specific object to receive progress events
	 * @throws EventTransportException 
	 */
	public abstract EventReceiver getEventReceiver(String selectorKey) throws EventTransportException ;
	
	/**
	 * Retrieves an object that can be used to send and event for a given selector key
	 * @param selectorKey 
	 * @return a configured senders
	 * @throws EventTransportException
	 */
	public abstract EventSender getEventSender(String selectorKey) throws EventTransportException ;
	
	/**
	 * Closes any open publishing connection.
	 */
	public abstract void closeConnection() throws Exception;

	/**
	 * Release for unit tests.
	 * 
	 * @param test	The test transport to use
	 */
	public static void setFactoryForTesting( EventTransportFactory test ) {
		// If this runs before getInstance, defaultFactory stays null. resetDefault then clears the
		// factory, and the next getInstance creates a new JMSEventTransportFactory.
		factory = test ;
	}

	/**
	 * Resets the factory back to the default one.
	 */
	public static void resetDefault() {
		factory = defaultFactory ;
	}

}
