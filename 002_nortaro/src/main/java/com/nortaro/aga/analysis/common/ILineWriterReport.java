/*
 * Gives a report the LineWriter its output goes through; setting it may throw IOException.
 */
package com.nortaro.aga.analysis.common;

import com.nortaro.aga.common.utils.LineWriter;

import java.io.IOException;

public interface ILineWriterReport
{
    void setLineWriter(LineWriter pw) throws IOException;
}
