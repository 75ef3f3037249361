/*
 * Serves the current time through a swappable static delegate, so every caller of newDate and
 * currentTimeMillis can be pinned to one fixed instant and later returned to the system clock.
 */
package com.nortaro.aga.common.utils;

import java.util.Date;

public abstract class Dates {
    public static Date newDate() {
        return delegate.getNewDate();
    }
    public static long currentTimeMillis() {
        return delegate.getCurrentTimeMillis();
    }
    public abstract Date getNewDate();
    public abstract long getCurrentTimeMillis();
    
    static Dates DEFAULT = new Dates() {
        @Override
        public Date getNewDate() {
            return new Date();
        }
        @Override
        public long getCurrentTimeMillis() {
            return System.currentTimeMillis();
        }
    };
    
    static Dates delegate = DEFAULT;
    
    /**
     * force date to a fixed instance
     * 
     */
    public static void setForTesting(final long time) {
        // Each call builds a fresh Date for the captured instant, so callers cannot alter one
        // another's copy; e.g. setForTesting(1000) makes currentTimeMillis return 1000 until
        // resetDefault.
        delegate = new Dates() {
            @Override
            public Date getNewDate() {
                return new Date(time);
            }
            @Override
            public long getCurrentTimeMillis() {
                return new Date(time).getTime();
            }
        };
    }
    /**
     * see also setForTesting
     * 
     */
    public static void resetDefault() {
        delegate = DEFAULT;
    }
    
}
