package com.nortaro.aga.analysis.secondary.context;

import com.nortaro.aga.analysis.common.GffRecord;
import com.nortaro.aga.analysis.secondary.base.HasMetadata;
import com.nortaro.aga.common.utils.LineWriter;

import java.io.IOException;

/**
 * Gathers records read from a GFF file: useRecord decides which records are tabulated, and
 * writeFile emits the results through the line writer.
 */
public interface GffVisitorContext
{
	public void setTag( String tag );

	/**
	 * Uses the record to filter purposely, like whether or not to tabulate
	 * the data, for example.
	 */
	public boolean useRecord( GffRecord record );

	public void tabulateData( GffRecord record );

	/**
	 * Needs the line writer set first.
	 */
	public void writeFile() throws IOException;

	public void setLineWriter( LineWriter lw );

	public void setArguments( String[] args );

	public void getMetaData( HasMetadata hasMetadata );

	public void closeLineWriter();

}
