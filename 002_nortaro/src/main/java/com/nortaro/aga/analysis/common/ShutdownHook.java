/*
 * Base for shutdown threads: named after this class, marked daemon, with reason USER_REQUEST until
 * setChoice stores another value that subclasses' run can read.
 */
package com.nortaro.aga.analysis.common;

public abstract class ShutdownHook extends Thread
{
    public static final String SHUTDOWN = "shutdown";
    public ReasonToStop reason = ReasonToStop.USER_REQUEST;

    public ShutdownHook()
    {
        super(ShutdownHook.class.getSimpleName());
        setDaemon(true);
    }

    public void setChoice(ReasonToStop choice)
    {
        this.reason = choice;
    }

    abstract public void run();
}
