package com.nortaro.aga.analysis.event;

import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TopicPublisher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An implementation of progress publication using JMS topics.
 * 
 *
 */
public class JMSEventSender extends AbstractEventSender {
	private static final Log LOGGER = LogFactory.getLog(JMSEventSender.class);
	private static final int SECONDS = 1000;
	/**
	 * These shadow the AbstractEventSender constants, with the same value of 20000 ms.
	 */
	protected static final long PERIOD = 20 * SECONDS;
	
	private TopicPublisher publisher;
	private Session session;


	/**
	 * Establishes the session for the sender
	 * 
	 * @param session
	 */
	public void setSession(Session session) {
		this.session = session;
	}

	/**
	 * Establishes the publication topic for the sender
	 * 
	 * @param publisher
	 */
	public void setPublisher(TopicPublisher publisher) {
		this.publisher = publisher;
	}

	/**
	 * Sends the event to the configured publication topic.
	 */
	public void send(ProgressEvent event, String queue) {
		try {
			// setSession and setPublisher must have been called first.
			Message message = session.createObjectMessage( event );
			// The selector travels as the "QUEUE" string property, which JMSEventReceiver reads
			// and logs.
			message.setStringProperty( "QUEUE", queue ) ;
			publisher.send( message );
			// A finished event ends the heartbeat. Any send failure also stops it before
			// rethrowing, so no heartbeat outlives a broken publisher.
			if (event.isFinished()) {
				LOGGER.info(String.format("Event '%s' sent on selector '" + queue + "'", event.toString()));
				if (heartbeat != null) {
					stopHeartbeat();
				}
			}
		} catch (Exception e) {
			if (heartbeat != null) {
				stopHeartbeat();
			}
			throw new RuntimeException(e);
		}
	}


}
