package com.nortaro.aga.analysis.logutil;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.impl.Log4JLogger;

/**
 * A commons-logging Log over a log4j Logger of its own: each instance gets a new, unique logger
 * name under its class's name, so appenders added to it reach no other log.
 */
public class AnonymousLog extends Log4JLogger {

    private static final long serialVersionUID = 3316164916546380271L;
    /**
     * Shared by every class, so names never repeat within one JVM: Foo.anonymous1, then
     * Foo.anonymous2.
     */
    private static final AtomicLong counter = new AtomicLong();

    public AnonymousLog(Class<?> loggingClass) {
        super(loggingClass.getName() + ".anonymous" + counter.incrementAndGet());
    }

    /**
     * @param useParentAppenders whether messages also go to the appenders of the parent loggers
     */
    public void setAdditivity(boolean useParentAppenders) {
        // False keeps messages on this logger's own appenders only.
        getLogger().setAdditivity(useParentAppenders);
    }
}
