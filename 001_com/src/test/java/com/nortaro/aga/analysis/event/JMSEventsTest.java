/*
 * Runs the JMS transport against a non-persistent ActiveMQ broker started once for the class. The
 * broker listens on a free port, whose URL goes into the system property the factory connects
 * with. One test checks that a receiver gets only the events of its selector and extra filter,
 * that waits end in a timeout event, and that closing the connection breaks the senders made on
 * it. The other checks that a heartbeat carries the watcher's progress events each period and
 * stops, calling cleanUp, once a finishing event is sent.
 */
package com.nortaro.aga.analysis.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.analysis.event.ProgressEvent.Type;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Events through a real ActiveMQ broker, embedded and listening on loopback only.
 */
class JMSEventsTest {

    /**
     * Shared by both tests; the factory's one connection is closed after all of them.
     */
    static BrokerService broker;
    static EventTransportFactory factory;

    @BeforeAll
    static void startBroker() throws Exception {
        broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // Port 0 lets the system pick a free port; the publishable connect string then gives the
        // real address.
        broker.addConnector("tcp://127.0.0.1:0");
        broker.start();
        // Set before any connection is opened, because the factory reads the URL only when it
        // first connects.
        System.setProperty(JMSEventTransportFactory.BROKER_URL_KEY,
                broker.getTransportConnectors().get(0).getPublishableConnectString());
        factory = EventTransportFactory.getInstance();
    }

    @AfterAll
    static void stopBroker() throws Exception {
        // Closed before the broker stops, so the client connection is not left pointing at a
        // stopped broker.
        factory.closeConnection();
        broker.stop();
        // Cleared so later tests do not connect to this broker's stopped address.
        System.clearProperty(JMSEventTransportFactory.BROKER_URL_KEY);
    }

    /**
     * The next event on the receiver that is not a heartbeat.
     */
    static ProgressEvent next(EventReceiver receiver, Type type) {
        ProgressEvent event;
        do {
            // Heartbeats and other types are skipped; the loop ends on the wanted type or on a
            // 5000 ms timeout event, so a missing event fails an assertion instead of hanging.
            event = receiver.waitForEvent("test", 5000);
        } while (event.type != type && event.type != Type.timeout);
        return event;
    }

    @Test
    void anEventReachesTheReceiversOfItsSelectorOnly() throws Exception {
        assertTrue(factory instanceof JMSEventTransportFactory);
        // All four share the selector "job.1" except other; filtered's extra selector lets job.1
        // through and refused's excludes it.
        EventReceiver mine = factory.getEventReceiver("job.1");
        EventReceiver filtered = factory.getEventReceiver("job.1", "QUEUE LIKE 'job.%'");
        EventReceiver refused = factory.getEventReceiver("job.1", "QUEUE LIKE 'run.%'");
        EventReceiver other = factory.getEventReceiver("job.2");
        assertEquals("job.1", mine.expectEvent());

        ProgressEvent sent = new ProgressEvent(Type.progress, 40, "half way");
        sent.setProperty("stage", "mapping");
        // The selector is given again with send, since the publisher itself goes to the shared
        // topic.
        factory.getEventSender("job.1").send(sent, "job.1");
        ProgressEvent got = mine.waitForEvent("job.1", 5000);
        assertEquals(Type.progress, got.type);
        assertEquals(40, got.percent);
        assertEquals("half way", got.getMessage());
        assertEquals("mapping", got.getProperty("stage"));

        // A wait that gets nothing blocks for its whole timeout before giving a timeout event.
        long start = System.currentTimeMillis();
        assertEquals(Type.timeout, other.waitForEvent("job.2", 300).type);
        assertTrue(System.currentTimeMillis() - start >= 300);
        assertEquals("half way", filtered.waitForEvent("job.1", 5000).getMessage());
        assertEquals(Type.timeout, refused.waitForEvent("job.1", 300).type);

        // After closing, the new sender and receiver are made on a fresh connection, which is
        // closed again at once, so sending throws and the receiver only times out.
        factory.closeConnection();
        EventSender closed = factory.getEventSender("job.1");
        EventReceiver reopened = factory.getEventReceiver("job.1");
        factory.closeConnection();
        assertThrows(RuntimeException.class, () -> closed.send(sent, "job.1"));
        assertEquals(Type.timeout, reopened.waitForEvent("job.1", 100).type);
    }

    @Test
    void heartbeatsGoOutWithProgressUntilStoppedOrFinished() throws Exception {
        EventReceiver receiver = factory.getEventReceiver("beats");
        EventSender sender = factory.getEventSender("beats");
        AtomicBoolean cleaned = new AtomicBoolean();
        // A watcher asked every second; cleaned records whether cleanUp was called.
        sender.setProgressWatcher(new ProgressWatcher() {
            @Override
            public Iterable<ProgressEvent> getProgressEvents() {
                return Collections.singletonList(new ProgressEvent(Type.progress, 10, "working"));
            }

            @Override
            public int getPeriodInSeconds() {
                return 1;
            }

            @Override
            public void cleanUp() {
                cleaned.set(true);
            }
        });
        long start = System.currentTimeMillis();
        sender.startHeartbeat("beats", "job-7", 30);
        // The heartbeat carries the job id, then the watcher's progress event follows, and a
        // second heartbeat within 5 s shows the period repeats.
        ProgressEvent beat = next(receiver, Type.heartbeat);
        assertEquals("job-7", beat.getProperty("job.id"));
        assertEquals("working", next(receiver, Type.progress).getMessage());
        assertEquals(Type.heartbeat, next(receiver, Type.heartbeat).type);
        assertTrue(System.currentTimeMillis() - start < 5000);

        // Sending a complete event ends the heartbeat; by the time the event is received, cleanUp
        // has already run.
        sender.send(new ProgressEvent(Type.complete, 100, "done"), "beats");
        assertEquals("done", next(receiver, Type.complete).getMessage());
        assertTrue(cleaned.get());
        // Any beat already in flight is drained; a 1500 ms silence, longer than the 1 s period,
        // then shows no more beats are sent.
        while (receiver.waitForEvent("beats", 100).type != Type.timeout) {
        }
        assertEquals(Type.timeout, receiver.waitForEvent("beats", 1500).type);
    }
}
