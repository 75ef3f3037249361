/*
 * User-log event holding a message; its string form is the message prefixed with "FrameworkEvent:
 * ", for example "FrameworkEvent: started".
 */
package com.nortaro.aga.common.model.plugins;

public class FrameworkLogEvent implements IUserLogEvent {
    private String message = "";

    private final String FRAMEWORK_LOG_EVENT_PREPEND = "FrameworkEvent: ";

    public FrameworkLogEvent(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return FRAMEWORK_LOG_EVENT_PREPEND + message;
    }
}
