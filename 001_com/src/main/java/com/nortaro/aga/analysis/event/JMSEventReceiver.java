/*
 * Delivers progress events from JMS to a waiting caller. The JMS provider calls onMessage, which
 * takes the ProgressEvent out of the ObjectMessage and puts it on an unbounded blocking queue.
 * waitForEvent then polls that queue with a timeout. The selector key given to the constructor is
 * only stored and returned by expectEvent, and it is not used to filter messages here.
 */
package com.nortaro.aga.analysis.event;

import java.sql.Timestamp;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An implementation of a progress event receiver using JMS calls when a message is received. 
 *
 */
public class JMSEventReceiver implements EventReceiver, MessageListener {
	private static final Log LOGGER = LogFactory.getLog(JMSEventReceiver.class);
	private MessageConsumer consumer;
	private BlockingQueue<ProgressEvent> events = new LinkedBlockingQueue<ProgressEvent>();
	private String queue;

	/**
	 * Creates a receiver for the given selector.
	 * 
	 * @param selectorKey
	 *            The selector this receiver expects events on.
	 */
	public JMSEventReceiver(String selectorKey) {
		queue = selectorKey;
	}

	public void setConsumer(MessageConsumer consumer) {
		this.consumer = consumer;
	}

	public String expectEvent() {
		return queue;
	}

	public ProgressEvent waitForEvent(String selector, long timeout) {
		ProgressEvent event = null;
		try {
			LOGGER.debug("JMSEventReceiver waitForEvent before taking.\n" );
			// Waits up to timeout milliseconds. If nothing is queued in that time, a watch event
			// is returned in place of null. Null comes back only when the waiting thread is
			// interrupted.
			event = this.events.poll(timeout, TimeUnit.MILLISECONDS);
			if (event == null) {
				event = ProgressEvent.watch();
			}
			LOGGER.debug("JMSEventReceiver waitForEvent after taking " + event.getMessage() + "\n" );
			if (event.type == ProgressEvent.Type.complete) {
				LOGGER.debug(String.format("Event %s received on selector '%s'",
						event.getMessage(), selector));
			}
		} catch (InterruptedException wake) {
			LOGGER.warn("Waiting thread interrupted");
		}
		return event;
	}

	public void onMessage(Message message) {
		try {
			LOGGER.debug("JMSEventReceiver onMessage Message selector " + message.getStringProperty( "QUEUE" ) + "\n" );
			LOGGER.debug("JMSEventReceiver onMessage Expected selector " + queue + "\n" );
		    // The cast expects each message to be an ObjectMessage holding a ProgressEvent. A
		    // JMSException from reading it is rethrown unchecked, while an interrupt during put is
		    // swallowed.
		    ObjectMessage objMessage = (ObjectMessage) message;
		    ProgressEvent event = (ProgressEvent)objMessage.getObject();
			LOGGER.debug("JMSEventReceiver onMessage Message Time" + new Timestamp(message.getJMSTimestamp()).toString() + "\n" );
			LOGGER.debug("JMSEventReceiver onMessage before putting " + event.getMessage() + "\n" );
			assert event != null;
			events.put(event);
			LOGGER.debug("JMSEventReceiver onMessage after putting.\n" );
		} catch (JMSException e) {
			throw new RuntimeException(e);
		} catch (InterruptedException ignore) {

		}
	}

}
