package com.nortaro.aga.analysis.secondary.base;

import java.io.IOException;

/**
 * Defines general visitor that also requires pre- and post- visit actions.
 * 
 *
 * @param <Record> the type of the record visited (such as SAM_File_Record).
 */
public interface IRecordEventVisitor<Record> extends IRecordVisitor<Record> {
    /**
     * Actions that must happen before any visits are done.
     * 
     * @throws IOException in case IO fails.
     */
    public void preVisit() throws IOException;

    /**
     * Actions that must happen after any visits are done (finishing up or whatever).
     * 
     * @throws IOException in case IO fails.
     */
    public void postVisit() throws IOException;
}
