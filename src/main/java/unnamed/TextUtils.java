package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public class TextUtils {
	
	/**
	 * escape '<', '>', '_', '|', '"', '\'
	 **/
	
	public static String escapeSpecial(String s) {
			if (s == null)
				return null;
			// Fast path: when none of the six characters occur, the same instance is returned
			// unchanged.
			if (s.indexOf('"') < 0 && s.indexOf('<') < 0 && s.indexOf('>') < 0 && s.indexOf('\\') < 0
					&& s.indexOf('_') < 0 && s.indexOf('|') < 0)
				return s;
			int l = s.length();
			StringBuffer sb = new StringBuffer(l + 3);
			for(int i = 0; i < l; i++){
					char c = s.charAt(i);
					switch(c){
						case '"':
						case '_':
						case '|':
						case '<':
						case '>':
						case '\\':
							// Each special character gets one backslash in front, and then the
							// character itself is appended below. For example, a|b becomes a\|b.
							sb.append('\\');
						break;
					}
					sb.append(c);
			}
			return sb.toString();
	}
	
	/**
	 * remove all escape character ('\') from a string
	 **/
	
	public static String unescapeBackslash(String s) {
			// s must not be null. A backslash is dropped and the character after it is kept
			// literally, so a double backslash yields one backslash. A lone trailing backslash is
			// dropped.
			if (s.indexOf('\\') >= 0) {
			int l = s.length();
			StringBuffer sb = new StringBuffer(l);
			for(int i = 0; i < l; i++) {
				char c = s.charAt(i);
				if (c == '\\') {
					i++;
					if (i >= l)
						break;
					c = s.charAt(i);
				}
				sb.append(c);
			}
			return sb.toString();
			}
			return s;
	}
	
	/**
	 * split an exception trace into two strings
	 **/
	
	public static String[] splitTrace(Throwable t) {
			// The first line of a printed trace is the throwable's own text. The second part holds
			// the remaining lines, with surrounding whitespace trimmed from both.
			String[] parts = splitOnce(TextUtils.traceToString(t), '\n', false);
			parts[0] = parts[0].trim();
			parts[1] = parts[1].trim();
			return parts;
	}
	
	/**
	 * store exception trace as a String
	 **/
	
	public static String traceToString(Throwable t) {
			if (t == null)
					return null;
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			return sw.getBuffer().toString();
	}
	
	/**
	 * read an InputStream into an byte array
	 **/
	
	public static byte[] readBytes(InputStream in) {
			try (in) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
			byte[] buf = new byte[256];
			int len;
			// Reads until read() returns -1, and zero-length reads just loop. On IOException the
			// error is logged and null is returned; the stream is closed either way.
			while((len = in.read(buf)) >= 0) {
					baos.write(buf, 0, len);
			}
			return baos.toByteArray();
			} catch (IOException e) {
					AppletClient.logException(e);
			}
			return null;
	}
	
	/**
	 * remove all markup from a String and optionally keep selected link parts
	 * @param text a String where markup should be removed
	 * @param keepLinks whether the contents of tag sections should be resolved
	 * @return the 'clean' String
	 **/
	
	public static String stripMarkup(String text, boolean keepLinks) {
		// A limit of 0 means every '#' becomes the replacement text, never a line break.
		return stripMarkupLimit(text, keepLinks, 0);
	}
	
	/**
	 * remove all markup from a String and optionally keep selected link parts
	 * @param text a String where markup should be removed
	 * @param keepLinks whether the contents of tag sections should be resolved
	 * @param limit how many '#' inside a tag section become line breaks
	 * @return the 'clean' String
	 **/
	
	public static String stripMarkupLimit(String text, boolean keepLinks, int limit) {
			if (text == null)
					return null;
			int i;
			String out = "";
			String ref = "";
			boolean isEscape = false, inTag = false, writeRef = false, escapeUnder = false, escapeQuote = false;
			// Single-pass state machine. '\' escapes the next character, '°' toggles a tag
			// section, '§' closes one, and '_' and '"' count in pairs.
			for(i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (isEscape) {
					// after an escape character
					if (inTag)
							ref += StringTable.get(6643)+c;
					else
							out += StringTable.get(6643)+c;
					isEscape = false;
			} else if (c == '\\')
					// remember escape characters
					isEscape = !isEscape;
			else if (c == '#') {
					if (inTag && limit > 0) {
					// limit is a local copy, so the count only lasts for this one call.
					limit--;
					out += '\n';
					} else {
					out += StringTable.get(839);
					}
			} else if (c == '§')
					// closes a tag section
					inTag = false;
			else if (c == '°') {
					// toggles a tag section
					inTag = !inTag;
					// Entering or leaving a tag section discards any partly collected ref.
					writeRef = false;
					ref = "";
			} else if (!inTag && c == '_') {
					// two underscores in a row emit a replacement
					if (escapeUnder)
							out += StringTable.get(6645);
					// A single underscore emits nothing. A second one emits the replacement, so
					// three in a row emit one replacement and leave one pending.
					escapeUnder = !escapeUnder;
			} else {
					// Any other character cancels a pending underscore, and the same holds for
					// quotes below.
					escapeUnder = false;
					if (!inTag && c == '"') {
							// same, but for quotes
							if (escapeQuote)
									out += StringTable.get(6648);
							escapeQuote = !escapeQuote;
					}else {
							escapeQuote = false;
							if (!inTag) {
									// outside of a ref
									writeRef = false;
									out += c;
							} else if (keepLinks) {
									// inside of a ref
									if (c == '>') {
											// after first part of a ref, begin second part
											writeRef = true;
											ref += c;
									} else if (c == '<') {
											writeRef = false;
											ref += c;
											// ending is the four characters just before the
											// closing '<'. For example, ">abc.xyz<" has length 9,
											// giving substring(4, 8) = ".xyz".
											int offset = ref.length();
											if (offset > 6 && !ref.contains(StringTable.get(6651))){
													String ending = ref.substring(offset-5, offset-1);
													if (ending.equalsIgnoreCase(StringTable.get(5622))
															|| ending.equalsIgnoreCase(StringTable.get(6653))
															|| ending.equalsIgnoreCase(StringTable.get(6658)))
															out += StringTable.get(6663)+ref+StringTable.get(6663);
											}
											// The ref is reset after every '<', whether or not it
											// was written out.
											ref = "";
									} else if (writeRef)
											// write second part of ref
											ref += c;
							}
					}
			}
			}
			return out;
	}
	
	/**
	 * join Strings with given separator
	 * 
	 * @param separator the String to be placed between the to be joined Strings
	 * @param items iterable array with Strings
	 * @return a String containing all elements joined with separator
	 **/
	
	public static final String joinItems(String separator, Iterable items) {
			StringBuilder sb = new StringBuilder();
			for(Object item : items){
					// The separator goes in only once the buffer is non-empty, so leading items
					// that print as "" get no separator. For example, ("", "a") joins to "a". Null
					// items print as "null".
					if (sb.length()>0)
							sb.append(separator);
					sb.append(item);
			}
			return sb.toString();
	}
	
	/**
	 * join Strings with given separator
	 * much like joinItems, but for varArgs
	 * 
	 * @param separator the String that is to be placed between the to be joined strings
	 * @param items var args array with Strings
	 * @return a String containing all elements joined with separator
	 **/
	
	public static final String joinObjects(String separator, Object...items){
			StringBuilder sb = new StringBuilder();
			for(Object item : items){
					if (sb.length()>0)
							sb.append(separator);
					sb.append(item);
			}
			return sb.toString();
	}
	
	/**
	 * Trims each part and skips nulls and blanks. A LinkedHashSet keeps first-seen order and drops
	 * duplicates.
	 */
	public static LinkedHashSet nonBlankSet(String[] parts){
			LinkedHashSet texts = new LinkedHashSet();
			for(String part : parts) {
					if (part == null)
							continue;
					part = part.trim();
					if (!part.isEmpty())
							texts.add(part);
			}
			return texts;
	}
	
	public static String normalizeKey(String text) {
			// text must not be null. Replacements run in sequence, so each one sees the output of
			// the previous one, and reordering them can change the result.
			return text.toLowerCase(Locale.GERMANY)
					.replace(StringTable.get(6537), StringTable.get(6539))
					.replace(StringTable.get(6541), StringTable.get(6543))
					.replace(StringTable.get(6545), StringTable.get(6547))
					.replace(StringTable.get(6549), StringTable.get(6551))
					.replaceAll(StringTable.get(6631), "");
	}
	
	public static String foldAccents(String text) {
			// The first and last steps are regex replacements, and the rest are literal. Order
			// matters, as in normalizeKey.
			return text.toLowerCase(Locale.GERMANY)
					.replaceAll(StringTable.get(6519), "")
					.replace(StringTable.get(6527), "")
					.replace(StringTable.get(6529), "")
					.replace(StringTable.get(6531), "")
					.replace(StringTable.get(6533), "")
					.replace(StringTable.get(6535), "")
					.replace(StringTable.get(6537), StringTable.get(6539))
					.replace(StringTable.get(6541), StringTable.get(6543))
					.replace(StringTable.get(6545), StringTable.get(6547))
					.replace(StringTable.get(6549), StringTable.get(6551))
					.replace(StringTable.get(6553), StringTable.get(6555))
					.replace(StringTable.get(6557), StringTable.get(6559))
					.replace(StringTable.get(6561), StringTable.get(6559))
					.replace(StringTable.get(6563), StringTable.get(6559))
					.replace(StringTable.get(6565), StringTable.get(6567))
					.replace(StringTable.get(5454), StringTable.get(6543))
					.replace(StringTable.get(5457), StringTable.get(6547))
					.replace(StringTable.get(5460), StringTable.get(6551))
					.replace(StringTable.get(6569), StringTable.get(6572))
					.replace(StringTable.get(6575), StringTable.get(6578))
					.replace(StringTable.get(6581), StringTable.get(6585))
					.replace(StringTable.get(6588), StringTable.get(6585))
					.replace(StringTable.get(6591), StringTable.get(6593))
					.replace(StringTable.get(6595), StringTable.get(6597))
					.replace(StringTable.get(6599), StringTable.get(6597))
					.replace(StringTable.get(6602), StringTable.get(6543))
					.replace(StringTable.get(6605), StringTable.get(6559))
					.replace(StringTable.get(6608), StringTable.get(6597))
					.replace(StringTable.get(6611), StringTable.get(6547))
					.replace(StringTable.get(6614), StringTable.get(6551))
					.replaceAll(StringTable.get(6617), StringTable.get(6628));
	}
	
	/**
	 * convert a Throwable to a textual representation (with stack trace)
	 * 
	 * @param exception the Throwable to be converted into text
	 * @return the String of the Throwable
	 **/
	
	public static String traceToText(Throwable exception){
			// Unlike traceToString, null gives a fixed text rather than null.
			if (exception == null)
					return StringTable.get(6514);
			final ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
			// printStackTrace writes through println, so autoflush pushes everything into baos.
			// Both the writer and toString() use the platform default charset.
			exception.printStackTrace(new PrintWriter(baos, true));
			return baos.toString();
	}
	
	public static final String decodeUnderscores(String text) {
			// text must not be null.
			if (text.indexOf('_')<0)
					return text;
			StringBuilder sb = new StringBuilder();
			try {
					for(int i=0; i<text.length(); i++) {
			 char c = text.charAt(i);
			 if (c=='_') {
								// "_-" decodes to a space. "_xy" decodes to ((x-'a')<<4)|(y-'a'),
								// so "_bc" gives 18. "__aaeb" gives 0x41, which is 'A'.
								c = text.charAt(i+1);
								if (c=='-') {
										c=' ';
										i++;
								} else if (c!='_') {
										// "_xy": two letters from 'a' give one byte
										c=(char) (((text.charAt(i+1)-'a')<<4)|(text.charAt(i+2)-'a'));
										i+=2;
								} else {
										// "__wxyz": four letters from 'a' give one 16-bit char
										c=(char) (((text.charAt(i+2)-'a')<<12)|((text.charAt(i+3)-'a')<<8)|((text.charAt(i+4)-'a')<<4)|(text.charAt(i+5)-'a'));
										i+=5;
								}
			 }
			 sb.append(c);
					}
			} catch(StringIndexOutOfBoundsException ex) /* truncated sequence: keep what was decoded */ { }
			return sb.toString();
	}
	
	public static List splitUnescaped(String text, char delim) {
		List parts = new ArrayList();
		// Escaped delimiters do not split, and each piece is unescaped. The last piece is always
		// added, so "" gives [""]. With ',', "a\,b,c" gives ["a,b", "c"].
		int start = 0, i = -1;
		while(true) {
			i=text.indexOf(delim, i+1);
			if (i == -1) {
				parts.add(unescapeBackslash(text.substring(start)));
				break;
			}
			if (isEscaped(text, i))
				continue;
			parts.add(unescapeBackslash(text.substring(start, i)));
			start = i+1;
		}
		return parts;
	}
	
	public static String[] splitOnceInto(String text, char delim, boolean validateEscape, String[] array) {
		int i = -1;
		// isEscaped(text, -1) is false, so the loop always ends once no delimiter is left.
		do
			i = text.indexOf(delim, i+1);
		while (validateEscape && isEscaped(text, i));

		// With no delimiter, the whole text goes in slot 0 and null in slot 1. The caller's array
		// is filled and returned.
		if (i < 0) {
			array[0] = text;
			array[1] = null;
		} else {
			array[0] = text.substring(0, i);
			array[1] = text.substring(i+1);
		}
		return array;
	}
	
	/**
	 * split a String at delim
	 * @param text the String to be split
	 * @param delim the character on which the string will be split
	 * @param validateEscape whether escaped delimiters are skipped
	 * @return the part before and the part after the delimiter (null if there is none)
	 **/
	
	public static String[] splitOnce(String text, char delim, boolean validateEscape) {
		return splitOnceInto(text, delim, validateEscape, new String[2]);
	}
	
	public static boolean isEscaped(String text, int i) {
		// A character is escaped when an odd number of backslashes precede it. A character at
		// index 0 is never escaped.
		if (i > 0 && i < text.length() && text.charAt(i - 1) == '\\')
			return !isEscaped(text, i - 1);
		return false;
	}
}
