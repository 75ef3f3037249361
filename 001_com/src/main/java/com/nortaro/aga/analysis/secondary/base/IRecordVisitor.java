package com.nortaro.aga.analysis.secondary.base;

import java.io.IOException;

/**
 * Defines a visitor for objects of class Record.
 * 
 *
 * @param <Record> the type of the record visited (such as Moab SAMFileRecord).
 */
public interface IRecordVisitor<Record> {
    /**
     * Visit the Record. This is not guaranteed to interact.
     * 
     * @param r The record to make interact
     * 
     * @throws IOException in case IO fails.
     */
    public void visit(Record r) throws IOException;
}
