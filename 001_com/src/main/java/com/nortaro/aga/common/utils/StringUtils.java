package com.nortaro.aga.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * Return the passed in string with every run of whitespace replaced by a single space.
	 *
	 * @param inputStr
	 * @return
	 */
	public static String removeDuplicateWhitespace(String inputStr) {
		// Our pattern
		String patternStr = "\\s+";
		String replaceStr = " ";

		// Compile the pattern.
		Pattern pattern = Pattern.compile(patternStr);

		// Get a matcher that will match the supplied pattern against our string.
		Matcher matcher = pattern.matcher(inputStr);

		// Remove any duplicate whitespace
		return matcher.replaceAll(replaceStr);
	}

	public static String htmlEncode(String input) {
		// replaceAll takes regexes here. None of these characters is special, so each is replaced
		// literally. '&' goes first so the entities added after it are left whole.
		String result = input.replaceAll("&", "&amp;");
		result = result.replaceAll("\"", "&quot;");
		result = result.replaceAll("'", "&#39;");

		result = result.replaceAll("<", "&lt;");
		result = result.replaceAll(">", "&gt;");

		return result;
	}

	public static String substringInclusive(String target, String terminalFragment) {
		if ((target == null) || (terminalFragment == null)) {
			return null;
		}

		int length = terminalFragment.length();
		int start = target.indexOf(terminalFragment);
		// When terminalFragment is absent there is no such substring, as with a null argument.
		return start < 0 ? null : target.substring(0, start + length);
	}

	/**
	 * target is the original string to truncate (with '..' in the middle as needed)
	 * maxLength is the max string length to pass back for display (including dots)
	 * numDots is the number of dot characters for truncating when the string is too long
	 * numTrailingChars is the number of characters from the back of the string that must stay intact.
	*/
	public static String uiOutputTextString(String target,
			Integer maxLength, Integer numDots, Integer numTrailingChars) {

		if (target == null) {
			return null;
		}

		if (numTrailingChars == null) {
			numTrailingChars = 0;
		}

		int valLen = target.length();
		// maxLength and numDots are unboxed here, so passing null for either throws
		// NullPointerException. Only numTrailingChars has a default.
		if (maxLength >= valLen) {
			return target;
		}

		if (valLen <= numDots) {
			return target;
		}

		int fixedEndLen = numDots + numTrailingChars;

		// When the budget cannot hold the dots and the tail, the start of the string is kept
		// instead, numTrailingChars chars plus the dots. The result can then be longer than
		// maxLength.
		if (maxLength <= fixedEndLen) {
			String beforeDots = target.substring(0, fixedEndLen - numDots);
			return beforeDots + getDots(numDots);
		}

		if ((valLen - (numTrailingChars+numDots)) <= numDots) {
			String beforeDots = target.substring(0, valLen - fixedEndLen - 1);
			return beforeDots + getDots(numDots);
		}

		// Start from everything before the tail, then cut the front part by the overflow. Example:
		// length 20, max 10, dots 2, trailing 3 gives 15+2+3=20, so 10 chars are cut and 5+2+3
		// remain.
		String beforeDots = target.substring(0, valLen - fixedEndLen);
		String afterDots  = target.substring(valLen - numTrailingChars);
		int currentLen = beforeDots.length() + numDots + afterDots.length();
		int i = currentLen - maxLength;
		if (i > 0) {
			beforeDots = beforeDots.substring(0, beforeDots.length() - i);
		}
		return beforeDots + getDots(numDots) + afterDots;
	}

	private static String getDots(int numDots) {
		StringBuffer sb = new StringBuffer();
		for (int n=0; n<numDots; ++n) {
			sb.append(".");
		}
		return sb.toString();
	}


	public static String filenameNoExt(String filename) {
		if (filename == null) {
			return null;
		}

		int last = filename.lastIndexOf(".");
		if (last == -1) {
			return filename;
		}
		return filename.substring(0, last);
	}


	public static String getExtension(String filename) {
		if (filename == null) {
			return null;
		}

		int last = filename.lastIndexOf(".");
		// A leading dot, as in ".bashrc", counts as no extension, and the result is "".
		if ((last == 0) || (last == -1)) {
			return "";
		}
		return filename.substring(last+1);
	}


	/**
	 * Convert whitespaces to "_", remove non-letter/digits, and return the result.
	 * It's namely creating a string safe ("like a file name") that can be used in
	 * Java programs, cross-platform compiliant OSs, etc.
	 * @param string         <code>String<code>
	 * @return "safe" string <code>String<code>
	 */
	public static String getLegalName(String string) {
		if (string == null)
			return null;
		StringBuffer sb = new StringBuffer();
		char[] cs = string.trim().toCharArray();
		for (char c : cs) {
			Character charac = c;
			// Whitespace becomes '_' and then fails the letter-or-digit test, so it is not also
			// copied. Inner runs of spaces give one '_' each; outer spaces are trimmed first.
			if (Character.isWhitespace(charac)) {
				sb.append('_');
			}
			if (Character.isLetterOrDigit(charac))
				sb.append(charac);
		}
		return sb.toString();
	}

	public static boolean isEmpty(String str) {
		return org.apache.commons.lang3.StringUtils.isEmpty(str);
	}



	/**
	 * Look for non-convertable chars in <strong>string</strong>.  If such a character is found
	 * false is returned, which means the string is not "safe"
	 * @param string		String to be tested
	 * @param additionalLegalChars legal chars other than letters and digits.
	 * @return				<code>boolean</code> {@code true} if the tested string is legal ("file-name safe")
	 *						else {@code false} <code>boolean</code>
	 */
	public static boolean isLegal(String string, Character... additionalLegalChars) {
		if (string == null) {
			throw new IllegalArgumentException("Arg cannot be null!");
		}
		Set<Character> bagOLegalChars = new HashSet<Character>();
		bagOLegalChars.add('_');
		// '_' is always allowed. A null varargs array adds nothing further, and an empty string is
		// legal.
		if (additionalLegalChars != null) {
			for (Character c : additionalLegalChars) {
				bagOLegalChars.add(c);
			}
		}
		char[] cs = string.toCharArray();
		for (char c : cs) {
			Character charac = c;
			if (!Character.isLetterOrDigit(charac) && ! bagOLegalChars.contains(charac)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns a string of width wrapLength, but curtailed at tailLength less
	 * than maxLines * wrapLength, so the string will fit. Long words are broken and
	 * hyphenated so they wrap nicely.
	 *
	 * @param origString a string to return
	 * @param wrapLength the desired line length
	 * @param maxLines   the desired number of lines
	 * @param tailLength the number of characters to keep free for tail ellipses, etc.
	 * @return a wrapped abbreviated String
	 */
	public static String getShortWrappedString(String origString, int wrapLength,
											   int maxLines, int tailLength) {

		if (origString == null || origString.length() == 0) return origString;

		String result = "";

		if (origString.length() > wrapLength) { // if unable to fit in wrapLength
			result = chopBigWords(origString, wrapLength);

			// must go big enough to be able to view enough of the chopped original.
			int lengthAllowed = maxLines * wrapLength - tailLength;

			if (result.length() > lengthAllowed) {
				// Example: 3 lines of 10 with tail 5 allow 25, and 25 are returned.
				return result.substring(0, lengthAllowed);
			} else {
				return result;
			}
		} else {
			return origString;
		}
	}


	/**
	 * Breaks words exceeding <code>wrapLength</code> so a wrap will be more graceful. A hyphen
	 * is appended to the broken word fragments.
	 *
	 * @param origString
	 * @param wrapLength
	 * @return
	 */
	public static String chopBigWords(String origString, int wrapLength) {
		if (origString == null || origString.length() == 0) return origString;

		String result = "";


		StringTokenizer st = new StringTokenizer(origString);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			// A token starting with '/' gets that first character replaced by a backslash.
			if (token.startsWith("/")) {
				token = "\\" + token.substring(1);
			}
			if (token.length() > wrapLength) {
				int ind = 0;
				while (ind <= token.length() -1) {
					if (token.length() - ind < wrapLength) {
						result += token.substring(ind) + " ";
						break;
					} else {
						// Each piece holds wrapLength-1 chars plus the hyphen, so every fragment
						// is exactly wrapLength wide. The output always ends with a space.
						result += token.substring(ind, ind + wrapLength - 1) + "- "; // append a hyphen and a space
					}
					ind += wrapLength - 1;
				}
			} else {
				result += token + " ";
			}
		}
		return result;
	}


    public static String [] stringToArrayOfLines(String string) {
        String[] outputArray = string.split("[\r\n]+");

        // Trim
        for (int j = 0; j < outputArray.length; j++) {
            outputArray[j] = outputArray[j].trim();
        }

        return outputArray;            
    }


	/**
	 * Wraps the given string into a String with lines each having a maximum length
	 * of maxLineLength (a line may consist of as few as zero or as many as maxLineLength characters).
	 * Lines will not be split across words (and therefore lines will contain whole words).
	 *
	 * @param original      the String to wrap
	 * @param maxLineLength the maximum length of a line in the resulting wrapped String
	 * @param newLine       the string to use to separate the lines
	 * @return the wrapped String
	 *         (or null if either original or newLine were passed as null).
	 */
	public static String wrap(String original, int maxLineLength, String newLine) {
		if (original == null || newLine == null)
			return null;

		if (original.length() <= maxLineLength)
			return original;

		int lineLength = 0;  // current length of the current line

		StringBuffer sb = new StringBuffer();

		StringTokenizer st = new StringTokenizer(original);
		while (st.hasMoreTokens()) {
			String next = st.nextToken();

			// The count includes the space added after the earlier tokens. A single token longer
			// than maxLineLength still stays whole on its own line.
			lineLength += next.length();

			if (lineLength <= maxLineLength) {
				sb.append(next);
			} else {
				// add the new line character and put this
				// token at the beginning of the next line.
				sb.append(newLine).append(next);
				lineLength = next.length();  // reset lineLength
			}

			// add a space after each token; the trailing one is trimmed at the end
			sb.append(" ");
			lineLength++;

		}

		return sb.toString().trim();
	}

	/**
	 * Return the passed in string chopped from the last occurrence of the substr.
	 *
	 * @param   string  String to be modified.
	 * @param	substr  String to serve at the chopping point.
	 */
	public static String stripFromLastOccurrence(String string, String substr) {
		if (substr == null) return string;
		if (string == null) return null;
		int i = string.lastIndexOf(substr);
		if (i==-1) {
			return string;
		}
		return string.substring(0, i);
	}

	/**
	 * Match two strings, optionally considering the desired value to be a regex expression.
	 * If useRegex is true, desired as a regular expression, and candidate as the value, otherwise a
	 * direct matching is performed. A null desired value is considered a match by definition.
	 *
	 * @param desired	value
	 * @param candidate value
	 * @param useRegex an indication whether to apply regular expressions when evaluating the desired value
	 * @return	whether the matching was found
	 */
	public static boolean matchStrings(String desired, String candidate, boolean useRegex) {
			if (desired==null) return true; // nulls are match!
			if (useRegex) {
				// matches() needs the whole candidate to match the pattern. A null candidate
				// throws NullPointerException.
				return candidate.matches(desired);
			} else {
				return candidate.equals(desired);
			}
	}

	/**
	 * Checks if candidateProps contains all properties found in props and match
	 *
	 * @param desired A properties object containing desired properties to be found in the candidate props object
	 * @param candidate A properties objects containing the actual props.
	 * @param useRegex <code>true</code> if the regular expressions applied against the matched props (if used
	 *                 the value of a desired property is considered the regular expression against the candidate property of the same name)
	 * @return	whether the props matched (existance and/or value match)
	 */
	public static boolean matchProperties(Properties desired, Properties candidate, boolean useRegex) {
		if ((desired == null) || (desired == candidate)) {
			return true;
		}
		boolean match = true;
		for (Map.Entry<Object, Object> entry : desired.entrySet()) {
			// A missing candidate property becomes the string "null", so it matches only a desired
			// value of "null" or a regex that accepts it. Keys must be Strings or the cast fails.
			String desiredS = String.valueOf(entry.getValue()),
					candidateS = String.valueOf(candidate.getProperty((String) entry.getKey()));

			match = matchStrings(desiredS, candidateS, useRegex);
			if (!match) {
				break;
			}
		}
		return match;
	}

	/**
	 * returns an informative error message for a given Exception that includes error and stack trace:
	 * mimics default printStacktrace (don't resort to toString() which truncates the stack trace)
	 * @param exception
	 * @return String
	 */
	public static String informativeExceptionMessage(Throwable exception) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.print(exception.getClass().getName());
		String msg = exception.getMessage();
		if (msg != null) {
			// printf's %n adds the platform line separator before the stack frames are written.
			pw.printf(": %s%n", msg);
		}
		StackTraceElement[] stackTrace = exception.getStackTrace();
		if (stackTrace != null && stackTrace.length > 0) {
			pw.print(" at ");
			for (StackTraceElement element : stackTrace) {
				pw.println(element.toString());
			}
		}
		pw.println();
		return sw.toString();
	}

}
