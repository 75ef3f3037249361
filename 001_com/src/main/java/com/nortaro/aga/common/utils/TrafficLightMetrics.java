package com.nortaro.aga.common.utils;

/**
 * <p>
 * <code>TrafficLightMetrics</code> is a model object holding a named metric with its threshold, message and status
 * light.
 * </p>
 */
public class TrafficLightMetrics {

    /**
     * Fields start as empty strings rather than null, so a new instance's getters never return
     * null, though the setters accept null.
     */
    private String name = "";
    private String threshold = "";
    private String message = "";
    private String statusLight = "";

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public String getThreshold() {
        return threshold;
    }

    public void setThreshold(String aThreshold) {
        threshold = aThreshold;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String aMessage) {
        message = aMessage;
    }

    public String getStatusLight() {
        return statusLight;
    }

    public void setStatusLight(String aStatusLight) {
        statusLight = aStatusLight;
    }

}
