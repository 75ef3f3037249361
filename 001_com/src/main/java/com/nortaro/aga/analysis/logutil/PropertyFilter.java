package com.nortaro.aga.analysis.logutil;

import org.apache.log4j.MDC;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Utility filters to allow easy accept and deny functionality
 *
 */
public class PropertyFilter extends Filter {
    /** property key used to keep events away from other appenders */
    public static final String DENY_APPENDER = "deny.appender";

    /** key in MDC */
    protected String property;

    /** value desired by client */
    protected Object required;

    /** any messages containing property with the required value are accepted */
    public static class Accept extends PropertyFilter {
        /**
         * Construct based on a key and required value.
         *
         * @param propertyName the key in MDC mapping to property's value
         * @param requiredValue the required value
         */
        public Accept(final String propertyName, final Object requiredValue) {
            super(propertyName, requiredValue);
        }

        /**
         * This repeats the base class decide(), which already accepts on a match and denies on a
         * mismatch.
         */
        @Override
        public int decide(final LoggingEvent logEvent) {
            // get the value from the LoggingEvent's MDC property list
            Object value = null;

            // basically, need to freeze MDC so it isn't concurrently updated during log_Mapping
            synchronized (MDC.class) {
                value = logEvent.getMDC(property);
            }

            // An event without the property gets no decision here, so the appender's next filter
            // decides.
            if (value == null) {
                return Filter.NEUTRAL;
            } else if (required.equals(value)) {
                // acceptable value found -- let it go to (yet another) match
                return Filter.ACCEPT;
            } else {
                // was set, but did not match -- obstruct deeper investigation
                return Filter.DENY;
            }
        }
    }

    /** any messages containing property with the required value are denied */
    public static class Deny extends PropertyFilter {
        /**
         * Construct based on a key and required value.
         *
         * @param propertyName the key in MDC mapping to property's value
         * @param requiredValue the required value
         */
        public Deny(final String propertyName, final Object requiredValue) {
            super(propertyName, requiredValue);
        }

        /**
         * Unlike Accept, this reads the MDC without locking on MDC.class.
         */
        @Override
        public int decide(final LoggingEvent logEvent) {
            // get the value from the LoggingEvent's MDC property list
            Object value = logEvent.getMDC(property);

            // A missing property stays neutral, so events that were never tagged pass on to the
            // next filter.
            if (value == null) {
                return Filter.NEUTRAL;
            } else if (required.equals(value)) {
                // desirable to NOT have this value pass through - DENY it
                return Filter.DENY;
            } else {
                // had value, but not the one wanted to block, continue propagating along the line
                return Filter.ACCEPT;
            }
        }
    }

    /**
     * Construct based on a key and required value.
     *
     * @param propertyName the key in MDC mapping to property's value
     * @param requiredValue the required value
     */
    public PropertyFilter(final String propertyName, final Object requiredValue) {
        // No null check is made here; a null required value makes decide() throw once the property
        // is present in the event.
        property = propertyName;
        required = requiredValue;
    }

    /**
     * @param logEvent the logging event to consider.
     *
     * @return logging event decision
     */
    public int decide(final LoggingEvent logEvent) {
        // get the value from the LoggingEvent's MDC property list
        Object value = null;

        // basically, need to freeze MDC so it isn't concurrently updated during log_Mapping
        synchronized (MDC.class) {
            value = logEvent.getMDC(property);
        }

        // A null property value never reaches required.equals, so required must be non-null
        // whenever the property is present.
        if (value == null) {
            return Filter.NEUTRAL;
        } else if (required.equals(value)) {
            // acceptable value found -- let it go to (yet another) match
            return Filter.ACCEPT;
        } else {
            // was set, but did not match -- obstruct deeper investigation
            return Filter.DENY;
        }
    }
}
