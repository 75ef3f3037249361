package com.taldetec.cgr.service;

/**
 * Interface for handling delete signal events.
 */
public interface DeleteResponder {

    /**
     * The delete signal has been detected.
     */
    void analysisDeleted();
}
