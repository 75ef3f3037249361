/*
 * Static string helpers that find regex matches, pull keyed values out of lines, format and join
 * values, split text into trimmed lines, parse ints, print 2D arrays, count characters, shorten a
 * read that ends in all-dot columns, and swap or append file extensions. The methods keep no
 * shared state and can be called in any order. findInLine(String, String) compiles its regex and
 * hands off to the Pattern overload, and commaSeparate delegates to concat(List, String). Both
 * file-name methods require FileUtil.getExtension to match the old extension exactly before they
 * build a name.
 */
package com.nortaro.aga.common.utils;

import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.Scanner;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

public class StringUtil {

	public static MatchResult findInLine(String target, String regex) {
		Pattern pattern = Pattern.compile(regex);
		return findInLine(target, pattern);
	}
	
	/**
	 * Scanner.findInLine searches only the current line, so a match that lies after the first line
	 * separator is not found.
	 */
	public static MatchResult findInLine(String target, Pattern pattern) {
		Scanner matcher = new Scanner(target);
		
		//Find the pattern inside the target string
		matcher.findInLine(pattern);
		
		MatchResult result = null;
		
		// When findInLine found nothing, match() throws IllegalStateException, and the method
		// returns null instead of a MatchResult.
		try {
			//Get the results
			result = matcher.match();
		} catch (IllegalStateException e) {
			e.toString();
		}
		
		return result;
	}

	
	/**
	 * Returns the text after key in the first whitespace-separated token that starts with key. For
	 * example, key "size=" on the line "a size=12 b" gives "12". A line that contains key only
	 * inside a token, or only across whitespace, is skipped, and the search continues.
	 */
	public static String findValueInStrings(String defaultValue, List<String> strings, String key) {
		for (String line : strings) {
			if (line.contains(key)) {
				String[] splits = org.apache.commons.lang3.StringUtils.split(line);
				for (String split : splits) {
					if (split.startsWith(key)) {
						return split.substring(key.length());
					}
				}
			}
		}
		return defaultValue;
	}
	
    public static String doFormat(String format, Object... args) {
        Formatter formatter = new Formatter();
        return formatter.format(format, args).toString();
    }

    /**
     * args[0] seeds the builder, so an empty args array throws ArrayIndexOutOfBoundsException.
     * Null elements become "null", so concat("-", 1, null) gives "1-null".
     */
    public static String concat(String delimiter, Object... args) {
		StringBuilder sb = new StringBuilder(String.valueOf(args[0]));
		for (int i = 1; i < args.length; i++) {
			sb.append(delimiter); 
			sb.append(String.valueOf(args[i]));
		}
		return sb.toString();
    }
    
    /**
     * String arguments pick this overload as the more specific one. It behaves like the Object
     * version.
     */
    public static String concat(String delimiter, String...args) {
        StringBuilder sb = new StringBuilder(String.valueOf(args[0]));
        for (int i = 1; i < args.length; i++) {
                sb.append(delimiter);
                sb.append(String.valueOf(args[i]));
        }
        return sb.toString();
    }

    public static String commaSeparate(List<String> stringList) {
        return concat(stringList, ",");
    }
    
    /**
     * The separator goes only between elements, so an empty list gives "" and a one-element list
     * gives that element unchanged.
     */
    public static String concat(List<String> stringList, String separator) {
        boolean first = true;
        StringBuilder buffer = new StringBuilder();
        
        for (String string : stringList) {
            if (!first) buffer.append(separator);
            buffer.append(string);
            first = false;
        }
        
        return buffer.toString();
    }


    /**
     * Convert a string delimited by either \r or \n to an array of lines
     * @param outputString The string containing \r \n or \r\n as line delimiters
     * @return A String[] of lines
     */
    public static String[] stringToArrayOfLines(String outputString) {
        // Runs of CR and LF count as one break, so blank lines vanish: "a\r\n\r\nb\n" gives
        // ["a","b"] because split drops trailing empties. A leading break still leaves an empty
        // first element.
        String[] outputArray = outputString.split("[\r\n]+");
        
        // Trim
        for (int j = 0; j < outputArray.length; j++) {
            outputArray[j] = outputArray[j].trim();
        }

        return outputArray;        
    }

    /**
     * Convert a string array containing nothing but int values to an array of boxed Integer values
     */
    public static Integer[] stringToIntArray(String[] str) {
        Integer[] arr = new Integer[str.length];
        for (int i=0; i<str.length; ++i) {
            // Any entry that is not a plain int, including one with surrounding spaces, throws
            // NumberFormatException.
            arr[i] = Integer.parseInt(str[i]);
        }
        return arr;
    }

    /**
     * Each row goes on its own indented line, so {{1,2},{3}} gives "[\n  [1, 2]\n  [3]\n]".
     */
    public static String array2dToString(Object[][] array2d) {

        StringBuilder sb = new StringBuilder();

        sb.append("[");

        for (Object[] oneD : array2d) {
            sb.append("\n  ");
            sb.append(Arrays.toString(oneD));
        }

        sb.append("\n]");

        return sb.toString();
    }
    
    // Returns -1 for null seq
    public static int countCharInString(String seq, char b) {
        if (seq == null)
            return -1;
        int n = seq.length();
        int count = 0;
        for (int i=0; i<n; ++i) {
            if (seq.charAt(i) == b) {
                ++count;
            }
        }
        return count;
    }

    /**
     * If the read length in question contains whole columns that are nothing but
     * spots, return it chopped off to the last "good" column.
     * A quick and simple way to test this is:
     * Scan each last n-th position going backward.  As soon as you see a column that is not entirely
     * spots, return it.
     * @param read The read sequence in question
     * @param trim The trim length.
     * @return the trimmed read length
     */
    public static int getTrimmedReadLength(String read, int trim) {
        // Blocks are checked from the end in steps of trim, and each block that is all '.' moves
        // length back to its start. For example, "AC...." with trim 2 checks indexes 4-5 and then
        // 2-3, both all dots, then meets 'A' at index 0 and returns 2. When the length is not a
        // multiple of trim, the leading remainder is never inspected.
        int length = read.length();
        for (int j=length-trim; j >= 0; j-=trim) {
            char spot = read.charAt(j);
            if (spot != '.') {
                return length;
            }
            for (int k=j+1; k<length && k<j+trim; ++k) {
                spot = read.charAt(k);
                if (spot != '.') {
                    return length;
                }
            }
            length = j;
        }
        return length;

    }

    /**
     * Replaces the extension only when it equals theOrigFileExt exactly. For "dir/a.txt" with
     * "txt" and "csv", the result is "a.csv", or "dir/a.csv" when the path is kept. A null
     * argument or a different extension gives null.
     */
    public static String getNewFileName(String theFileName, String theOrigFileExt,
                        String theNewFileExt, boolean isToKeepPathInfo) {
        if ((theFileName == null) || (theOrigFileExt == null) ||
                                (theNewFileExt == null)) {
            return null;
        }

        String newFileName = null;

        String extension = FileUtil.getExtension(theFileName);

        if (extension.equals(theOrigFileExt)) {
            int fileExtSeparatorIndex = theFileName.lastIndexOf(".");
            // A backslash is looked for only when there is no '/', so a mixed path is cut at its
            // last '/'.
            int pathSeparatorIndex  = theFileName.lastIndexOf("/");
            if (pathSeparatorIndex < 0) {
                pathSeparatorIndex = theFileName.lastIndexOf("\\");
            }
            if (isToKeepPathInfo || (pathSeparatorIndex < 0)) {
                newFileName = theFileName.substring(0, fileExtSeparatorIndex + 1).concat(theNewFileExt);
                System.out.println("StringUtil.getNewFileName() theFileName="
                               + theFileName + "; newFileName=" + newFileName);
            } else {
                newFileName = theFileName.substring(pathSeparatorIndex + 1,
                            fileExtSeparatorIndex + 1).concat(theNewFileExt);
                System.out.println("StringUtil.getNewFileName() theFileName="
                               + theFileName + "; newFileName=" + newFileName);
            }
        } else {
            return null;
        }
        
        return newFileName;
    }

    /**
     * Keeps the old extension and adds the new one after it, so "dir/a.txt" with new extension
     * "gz" gives "a.txt.gz" without the path. The extension check and the null results work as in
     * getNewFileName.
     */
    public static String appendNewFileExt(String theFileName, String theOrigFileExt,
                        String theNewFileExt, boolean isToKeepPathInfo) {
        if ((theFileName == null) || (theOrigFileExt == null) ||
                                (theNewFileExt == null)) {
            return null;
        }

        String newFileName = null;

        String extension = FileUtil.getExtension(theFileName);

        if (extension.equals(theOrigFileExt)) {
            int pathSeparatorIndex  = theFileName.lastIndexOf("/");
            if (pathSeparatorIndex < 0) {
                pathSeparatorIndex = theFileName.lastIndexOf("\\");
            }
            if (!isToKeepPathInfo && (pathSeparatorIndex >= 0)) {
                int length = theFileName.length();
                newFileName = theFileName.substring(pathSeparatorIndex + 1,
                                                    length).concat(
                                                    "." + theNewFileExt);
                System.out.println("StringUtil.appendNewFileExt() theFileName="
                               + theFileName + "; newFileName=" + newFileName);
            } else {
                newFileName = theFileName.concat(
                                            "." + theNewFileExt);
                System.out.println("StringUtil.appendNewFileExt() theFileName="
                               + theFileName + "; newFileName=" + newFileName);
            }
        } else {
            return null;
        }
        
        return newFileName;
    }
}
