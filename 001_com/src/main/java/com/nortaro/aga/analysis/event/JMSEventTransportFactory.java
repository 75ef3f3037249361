/*
 * Builds JMS event senders and receivers that all share one ActiveMQ topic connection, opened on
 * first use from the broker URL in the system property or its default. Each sender or receiver
 * gets a new non-transacted, auto-acknowledging session on that connection. All events go to the
 * one topic, and a receiver's consumer filters them with a selector on the QUEUE property,
 * optionally narrowed by a selector of the caller's. closeConnection drops the shared connection,
 * so the next call connects again and reads the URL property afresh.
 */
package com.nortaro.aga.analysis.event;

import java.util.Arrays;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Event transport over a JMS broker. Every event is published on one topic with the string
 * property QUEUE set to its selector; a receiver consumes only the messages of its own selector.
 * The broker's address is read from the system property {@link #BROKER_URL_KEY}.
 */
public class JMSEventTransportFactory extends EventTransportFactory {
	public static final String BROKER_URL_KEY = "event.broker.url";
	public static final String DEFAULT_BROKER_URL = "tcp://localhost:61616";
	public static final String TOPIC_NAME = "progress.events";

	/**
	 * Shared by every session this factory makes; set under the object lock in createSession and
	 * cleared in closeConnection.
	 */
	private TopicConnection connection;

	/**
	 * Synchronized with closeConnection, so two threads asking at once cannot each open a
	 * connection, and no session is made on a connection while it is being closed.
	 */
	private synchronized TopicSession createSession() throws EventTransportException {
		try {
			if (connection == null) {
				ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(
						System.getProperty(BROKER_URL_KEY, DEFAULT_BROKER_URL));
				// ActiveMQ deserializes object messages only into classes of the trusted packages;
				// java.util is listed because a ProgressEvent carries its properties in a HashMap.
				factory.setTrustedPackages(Arrays.asList(ProgressEvent.class.getPackage().getName(), "java.util"));
				connection = factory.createTopicConnection();
				// A JMS connection delivers no messages to consumers until it is started.
				connection.start();
			}
			return connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		} catch (JMSException e) {
			throw new EventTransportException(e);
		}
	}

	@Override
	public EventReceiver getEventReceiver(String selectElements, String messageSelector) throws EventTransportException {
		// For example, "job.1" with the extra selector "QUEUE LIKE 'job.%'" gives "QUEUE = 'job.1'
		// AND (QUEUE LIKE 'job.%')"; the parentheses keep an OR in the extra selector from
		// escaping the AND.
		String selector = "QUEUE = '" + selectElements + "'";
		if (messageSelector != null && !messageSelector.isEmpty()) {
			selector += " AND (" + messageSelector + ")";
		}
		try {
			TopicSession session = createSession();
			Topic topic = session.createTopic(TOPIC_NAME);
			MessageConsumer consumer = session.createConsumer(topic, selector);
			// The receiver keeps the consumer and is also its listener, so events reach it
			// asynchronously, on the session's delivery thread.
			JMSEventReceiver receiver = new JMSEventReceiver(selectElements);
			receiver.setConsumer(consumer);
			consumer.setMessageListener(receiver);
			return receiver;
		} catch (JMSException e) {
			throw new EventTransportException(e);
		}
	}

	@Override
	public EventReceiver getEventReceiver(String selectorKey) throws EventTransportException {
		// A null extra selector leaves only the QUEUE match.
		return getEventReceiver(selectorKey, null);
	}

	@Override
	public EventSender getEventSender(String selectorKey) throws EventTransportException {
		try {
			// Each sender gets a session of its own; its publisher writes to the one shared topic
			// whatever the selector, which is given with each send.
			TopicSession session = createSession();
			JMSEventSender sender = new JMSEventSender();
			sender.setSession(session);
			sender.setPublisher(session.createPublisher(session.createTopic(TOPIC_NAME)));
			return sender;
		} catch (JMSException e) {
			throw new EventTransportException(e);
		}
	}

	@Override
	public synchronized void closeConnection() throws Exception {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}
}
