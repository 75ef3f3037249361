package com.nortaro.aga.common.utils;

import com.nortaro.aga.common.model.objects.IModelConstants;

import java.util.Date;

/**
 * <p>
 * Associates a creation timestamp with a data file and the component that created it, so that callers can check
 * whether the information has grown stale.
 * </p>
 */
public class TimestampFlag {
    private Date created;
    private IModelConstants.Component component;
    private String absolutePath; // path to the data file

    /**
     * Our constructor.
     *
     * @param component    the component which created the data file, records the info
     * @param absolutePath path to the data file
     */
    public TimestampFlag(IModelConstants.Component component, String absolutePath) {
        this.component = component;
        this.absolutePath = absolutePath;
        created = new Date();
    }

    /**
     * Leaves every field null; presumably used only by reflection-based construction.
     */
    private TimestampFlag() {

    }

    /**
     * Checks whether the flag was created more than the given number of seconds ago; 0 means it never expires.
     *
     * @return whether the flag has grown stale due to expiry limit.
     */
    public boolean isOlderThan(int seconds) {
        if (seconds == 0)
            return false;

        Date now = new Date();
        // Multiplying by 1000L keeps large second counts from overflowing int.
        long timeInPast = now.getTime() - (seconds * 1000L);
        // A negative limit puts the cutoff in the future, so the flag counts as stale immediately.
        return created.getTime() < timeInPast;
    }

    public IModelConstants.Component getComponent() {
        return component;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public Date getCreated() {
        return created;
    }
}
