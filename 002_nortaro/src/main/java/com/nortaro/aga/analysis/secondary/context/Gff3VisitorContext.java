package com.nortaro.aga.analysis.secondary.context;

import com.nortaro.aga.analysis.common.Gff3Record;
import com.nortaro.aga.analysis.secondary.base.HasMetadata;
import com.nortaro.aga.common.utils.LineWriter;

import java.io.IOException;

/**
 * Gathers GFF3 records: each record is offered to useRecord, and the ones it accepts are passed to
 * tabulateData; writeFile then emits the result through the line writer.
 */
public interface Gff3VisitorContext
{
	public void setTag( final String tag );

	/**
	 * Uses the record to filter purposely, like whether or not to tabulate
	 * the data, for example.
	 */
	public boolean useRecord( final Gff3Record record );

	public void tabulateData( final Gff3Record record );

	/**
	 * Needs the line writer set first.
	 */
	public void writeFile() throws IOException;

	public void setLineWriter( final LineWriter lw );

	public void setArguments( final String[] args );

	public void getMetaData( final HasMetadata hasMetadata );

	public void closeLineWriter();

}
