/*
 * Hands out threads from the JVM's default thread factory, each marked daemon so it never keeps
 * the JVM running; the two-argument form then replaces the default name.
 */
package com.nortaro.aga.common.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public enum DaemonThread implements ThreadFactory{

    factory;

    private static final ThreadFactory delegate = Executors.defaultThreadFactory();

    public Thread newThread(String name, Runnable runnable) {
        Thread newThread = newThread(runnable);
        // Overrides the name the default factory assigned.
        newThread.setName(name);
        return newThread;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread newThread = delegate.newThread(runnable);
        newThread.setDaemon(true);
        return newThread;
    }

}
