package com.nortaro.aga.analysis.secondary.io;

import com.nortaro.aga.analysis.common.Gff3Record;
import com.nortaro.aga.analysis.common.GffRecord;
import com.nortaro.aga.analysis.secondary.base.HasMetadata;
import com.nortaro.aga.analysis.secondary.base.IRecordEventVisitor;
import com.nortaro.aga.analysis.secondary.base.IRecordVisitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads a GFF file one line ahead: currentLine always holds the next unconsumed non-comment line,
 * or null at end of input.
 */
public class GffReader implements HasMetadata
{
	private static Log LOGGER = LogFactory.getLog( GffReader.class );

	private int                          currentLineNumber = 0;
	private int                          skippedRecords    = 0;
	private BufferedReader               br = null;
	private String                       currentLine = null;
	private Map<String,String>           meta = new LinkedHashMap<String,String>();
	private String                       filename;

	/**
	 * Group 1 is the key, and group 2 is the value up to the next '#'.
	 */
	static Pattern METADATA = Pattern.compile( "^\\s*##\\s*(\\S+)\\s*([^#]+)" ); // leading ## followed by the rest
	/**
	 * Matches a single '#' followed by a non-'#' character or by the line end, so "##" metadata
	 * lines do not count as comments.
	 */
	static Pattern COMMENT  = Pattern.compile( "^\\s*#([^#]|$)" );  // anything starting with a single #

	/**
	 * You must call open() in order to use this.
	 */
	public GffReader()
	{
	}
	
	/**
	 * Use this constructor for convenience; it opens the given file.
	 * 
	 * @param file
	 * @throws IOException
	 */
	public GffReader( final File file ) throws IOException
	{
		filename = file.getAbsolutePath();
		this.open( file );
	}

	public void open( final File file ) throws IOException
	{
		FileReader fr = new FileReader( file );
		this.open( fr );
	}

	/**
	 * Use this method to open a GFF file or stream for reading.
	 * MetaData lines (i.e., those beginning with ## and containing a key/value pair)
	 * are checked and saved for later use.  As soon as a non-metadata line is seen, we stop
	 * checking and open() method returns.
	 * 
	 * @param fr
	 * @throws IOException 
	 */
	public void open( final Reader fr ) throws IOException
	{
		br = new BufferedReader( fr );
		// Reading one line ahead lets metadata be collected before any record is returned.
		currentLine = nextLine();
		processMetaData();
	}

	/**
	 * Immediately pre-read any metadata so that getMetaData() works in any order.
	 * @throws IOException
	 */
	private void processMetaData() throws IOException
	{
		// Stops at the first line that is not metadata, and the next call resumes there, so
		// metadata lines placed between records are also gathered.
		while (currentLine != null) {
			Matcher m = METADATA.matcher( currentLine );
			if (m.find()) {
				String key = m.group(1);
				String val = m.group(2);
	   			putMetaDatum (key, val);
				currentLine = nextLine();
			} else {
				break;
			}
		}
	}

	public String getMetaData( final String metaKey )
	{
		return meta.get( metaKey );
	}
	
	public Map<String,String> getMetaMap()
	{
		return meta;
	}

	public void close() throws IOException
	{
		if (br != null) {
			br.close();
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		close();
		super.finalize();
	}

	/**
	 * Returns the current line and advances to the next one, skipping comment lines.
	 * @return a String containing the current line.
	 * @throws IOException
	 */
	public String getLine() throws IOException
	{
		String lastLine = currentLine;
		currentLine = nextLine();
		return lastLine;
	}

	public boolean isComment( final String line )
	{
		// Returning false for null ends the skipping loop in nextLine at end of input.
		if (line == null) {
			return false;
		} else if (line.length() < 1) {
			// Empty lines are skipped like comments.
			return true;
		} else {
			return COMMENT.matcher( line ).find();
		}
	}

	private String nextLine () throws IOException
	{
		// The count includes skipped comment lines, so it matches the line numbers of the file.
		++currentLineNumber;
		String line = br.readLine();
		while (this.isComment( line )) {
			++currentLineNumber;
			line = br.readLine();
		}
		return line;
	}

	public void acceptVisitor( final IRecordVisitor<GffRecord> visitor ) throws IOException
	{
		if (currentLine == null) LOGGER.warn( "GFF file has no records." );

		GffRecord record;
		while ((record = nextRecord()) != null) {
			visitor.visit( record );
		}
	}

	public void acceptGff3Visitor( final IRecordVisitor<Gff3Record> visitor ) throws IOException
	{
		if (currentLine == null) LOGGER.warn( "GFF3 file has no records." );

		Gff3Record record;
		while ((record = nextGff3Record()) != null) {
			visitor.visit( record );
		}
	}

	public void acceptVisitor( final IRecordEventVisitor<GffRecord> visitor ) throws IOException
	{
		visitor.preVisit();
		acceptVisitor( (IRecordVisitor<GffRecord>)visitor );
		visitor.postVisit();
	}

	public GffRecord nextRecord () throws IOException
	{
		// Collects any metadata lines that appear before the current record.
		processMetaData();

		if (currentLine == null) {
			return null;
		}

		GffRecord record = GffRecord.valueOf( currentLine );
		currentLine = nextLine();
		return record;
	}

	public boolean checkVersion( final double minSolidGffVersion )
	{
		String version = this.getMetaData( "solid-gff-version" );
		if (version == null)
			return false;
		// A value that is not a number throws NumberFormatException.
		return (Double.valueOf( version ) >= minSolidGffVersion);
	}

	public boolean checkGffVersion( final double minGffVersion )
	{
		String version = this.getMetaData( "gff-version" );
		if (version == null) {
			return false;
		}
		return (Double.valueOf( version ) >= minGffVersion);
	}

	public void closeQuietly()
	{
		IOUtils.closeQuietly( br );
	}

	public Set<String> getMetaDataTags()
	{
		return meta.keySet();
	}

	public void putMetaDatum( String key, String metadatum )
	{
		// A repeated key is stored with a trailing '_' added for each earlier copy, so "k" seen
		// three times is kept as "k", "k_" and "k__".
		while (meta.containsKey( key )) {
			key += "_";
		}
		meta.put( key, metadatum );
	}
	
	public String getFileName()
	{
		return filename;
	}

	public char getPrimerBase( final String primerSetId )
	{
		// Takes the character three places after the start of the primer set id within the
		// primer-base value.
		final String primerBases = getMetaData( "primer-base" );
		final int index = primerBases.indexOf( primerSetId );
		return primerBases.charAt( index + 3 );
	}

	public Gff3Record nextGff3Record() throws IOException
	{
		processMetaData();

		Gff3Record record = null;
		// Lines that fail to parse are counted and logged, and reading moves on to the next line
		// instead of stopping.
		while (record == null) {
			if (currentLine == null) {
				return null;
			}
	
			try {
				record = Gff3Record.valueOf( currentLine );
			} catch (ParseException e) {
				++skippedRecords;
				LOGGER.info( String.format( "Unable to parse line %d:%s\n %s", currentLineNumber, currentLine, e ) );
			}
			currentLine = nextLine();
		}
		return record;
	}

	public int getSkippedRecords()
	{
		return skippedRecords;
	}

}
