package mail.smtp;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Mail message headers. These headers consist of a sequence of header lines
 * followed by an empty line followed by optional body lines. The header lines
 * are indexed 0, 1, 2, etc. Body lines are indexed 0, 1, 2, etc.
 * @see SmtpClient
 * @see SmtpEnvelope
 */

public class MailHeaders {

	/**
	 * Holds the header lines at 0 to lineCount - 1, then one empty separator line at lineCount,
	 * then the body lines. Every index calculation below depends on this layout.
	 */
	private Vector lines;
	/**
	 * Counts header lines only. The separator and the body lines are not included.
	 */
	private int lineCount;

	/**
	 * Constructs header block for a mail message with just an empty line.
	 */

	public MailHeaders() {
		lines = new Vector();
		lineCount = 0;
		// The separator is always present, even with no headers and no body. Body indexes are
		// offset by lineCount + 1 to step past it.
		lines.addElement("");
	}

	/**
	 * Constructs header block for a mail message. The block consists of the
	 * desired <code>From</code>, <code>To</code>, and <code>Subject</code>
	 * header lines. A <code>Message-ID</code> header line is generated
	 * and the <code>Date</code> header is set to the current date.
	 * @param from The sender's address or <code>null</code>.
	 * @param to The recipient's address or <code>null</code>.
	 * @param subject The subject or <code>null</code>.
	 * @see #generateMessageId
	 */

	public MailHeaders(String from, String to, String subject) {
		lines = new Vector();
		lineCount = 0;
		lines.addElement("");
		if (from != null) {
			addLine("From: " + from);
			String address = extractAddress(from);
			addLine("Message-ID: <" + generateMessageId() + "." + address + ">");
		} else
			addLine("Message-ID: <" + generateMessageId() + ">");
		if (to != null)
			addLine("To: " + to);
		if (subject != null)
			addLine("Subject: " + subject);
		addLine("Date: "
				+ formatDate(Calendar.getInstance(), TimeZone.getDefault()));
	}

	/**
	 * Returns the header line at the specified index.
	 * @param index The index.
	 * @see #indexOfHeader
	 * @exception ArrayIndexOutOfBoundsException Illegal index.
	 */

	public String getLine(int index) throws ArrayIndexOutOfBoundsException {
		if (index < 0 || index >= lineCount)
			throw new ArrayIndexOutOfBoundsException(index);
		return (String) lines.elementAt(index);
	}

	/**
	 * Returns the name portion of the header line or <code>null</code> if
	 * there is none. This is the portion up to but not including the colon
	 * character. Note, however, that the trailing whitespace is not trimmed.
	 * @param index The index.
	 * @see #headerName
	 * @exception ArrayIndexOutOfBoundsException Illegal index.
	 */

	public String getHeaderName(int index)
			throws ArrayIndexOutOfBoundsException {
		return headerName(getLine(index));
	}

	/**
	 * Returns the value portion of the header line. This is the portion after
	 * the colon character, with surrounding whitespace trimmed. If the value
	 * starts and ends with quotes, the quotes are stripped.
	 * @param index The index.
	 * @see #headerValue
	 * @exception ArrayIndexOutOfBoundsException Illegal index.
	 */

	public String getHeaderValue(int index)
			throws ArrayIndexOutOfBoundsException {
		return headerValue(getLine(index));
	}

	/**
	 * Returns the index of a header line whose name matches the specified one.
	 * The name matching is case insensitive. The search starts at the specified
	 * index.
	 * @param name The name.
	 * @param start The start index.
	 * @see #indexOfHeader
	 */

	public int findHeader(String name, int start) {
		// A null name throws NullPointerException here.
		name = name.toLowerCase();
		// A start at or past lineCount returns -1. A negative start throws through getLine. Lines
		// without a colon have no name and never match.
		for (int i = start; i < lineCount; i++) {
			String lineName = getHeaderName(i);
			if (lineName != null && lineName.toLowerCase().equals(name))
				return i;
		}
		return -1;
	}

	/**
	 * Returns the index of a header line whose name matches the specified one.
	 * The name matching is case insensitive. This function just calls
	 * <code>findHeader</code> with a start index of 0.
	 * @param name The name.
	 * @see #findHeader
	 */

	public int indexOfHeader(String name) {
		return findHeader(name, 0);
	}

	/**
	 * Searches for a header with the specified name and returns its value. The
	 * name matching is case insensitive. If more than one such header exists,
	 * the first one is returned. This function just calls
	 * <code>getHeaderOrDefault</code> with a default of <code>null</code>.
	 * @param name The name.
	 * @see #getHeaderOrDefault
	 * @see #getHeaderValue
	 */

	public String getHeader(String name) {
		return getHeaderOrDefault(name, null);
	}

	/**
	 * Searches for a header with the specified name and returns its value or the
	 * default value. The name matching is case insensitive. If more than one
	 * such header exists, the first one is returned.
	 * @param name The name.
	 * @param defaultValue The default value.
	 * @see #indexOfHeader
	 * @see #getHeaderValue
	 */

	public String getHeaderOrDefault(String name, String defaultValue) {
		int i = indexOfHeader(name);
		if (i == -1)
			return defaultValue;
		return getHeaderValue(i);
	}

	/**
	 * Searches for all headers with the specified name and returns their values.
	 * The name matching is case insensitive. An empty array is returned if no
	 * headers with a matching name are found.
	 * @param name The name.
	 * @see #findHeader
	 * @see #getHeaderValue
	 */

	public String[] getHeaders(String name) {
		Vector results = new Vector();
		int i = indexOfHeader(name);
		while (i != -1) {
			results.addElement(getHeaderValue(i));
			// Resuming at i + 1 moves the search past the match just taken, so the loop ends.
			i = findHeader(name, i + 1);
		}
		String[] resultsArray = new String[results.size()];
		for (int j = 0; j < results.size(); j++)
			resultsArray[j] = (String) results.elementAt(j);
		return resultsArray;
	}

	/**
	 * Sets the header line at the specified index.
	 * @param index The index.
	 * @param value The value.
	 * @see #getLine
	 * @exception ArrayIndexOutOfBoundsException Illegal index.
	 */

	public void setLine(int index, String value)
			throws ArrayIndexOutOfBoundsException {
		if (index < 0 || index >= lineCount)
			throw new ArrayIndexOutOfBoundsException(index);
		lines.setElementAt(value, index);
	}

	/**
	 * Returns the number of header lines, not counting the empty line.
	 */

	public int headerLineCount() {
		return lineCount;
	}

	/**
	 * Adds a line to the end of the headers and returns its index.
	 * @param value The value.
	 */

	public int addLine(String value) {
		// Inserting at lineCount keeps the new header before the separator. Appending to the
		// vector would turn it into a body line.
		lines.insertElementAt(value, lineCount);
		return lineCount++;
	}

	/**
	 * Inserts a line at the specified index.
	 * @param index The index.
	 * @param value The value.
	 * @exception ArrayIndexOutOfBoundsException Illegal index.
	 */

	public void insertLine(int index, String value) {
		// An index equal to lineCount is allowed and inserts just before the separator.
		if (index < 0 || index > lineCount)
			throw new ArrayIndexOutOfBoundsException(index);
		lines.insertElementAt(value, index);
		lineCount++;
	}

	/**
	 * Removes a line at the specified index.
	 * @param index The index.
	 * @exception ArrayIndexOutOfBoundsException Illegal index.
	 */

	public void removeLine(int index) {
		// Only header lines can be removed, so the separator always stays in place.
		if (index < 0 || index >= lineCount)
			throw new ArrayIndexOutOfBoundsException(index);
		lines.removeElementAt(index);
		lineCount--;
	}

	/**
	 * Sets the value of a header with the specified name. The name matching is
	 * case insensitive. If a header with the specified name exists, its value is
	 * replaced with the new one. Otherwise, a new header line is added. If the
	 * value of <code>null</code> is specified, an existing header of the
	 * specified name is removed or no action is taken if no such header exists.
	 * @param name The name.
	 * @param value The value.
	 * @see #indexOfHeader
	 * @see #getLine
	 * @see #addLine
	 */

	public void setHeader(String name, String value) {
		int i = indexOfHeader(name);
		if (i == -1) {
			if (value != null)
				addLine(name + ": " + value);
		} else if (value != null)
			setLine(i, name + ": " + value);
		else
			removeLine(i);
	}

	/**
	 * Returns the body line at the specified index.
	 * @param index The index.
	 * @exception ArrayIndexOutOfBoundsException Illegal index.
	 */

	public String getBodyLine(int index) {
		if (index < 0 || index >= bodyLineCount()) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return (String) lines.elementAt(lineCount + index + 1);
	}

	/**
	 * Sets the body line at the specified index.
	 * @param index The index.
	 * @param value The value.
	 * @exception ArrayIndexOutOfBoundsException Illegal index.
	 */

	public void setBodyLine(int index, String value) {
		if (index < 0 || index >= bodyLineCount())
			throw new ArrayIndexOutOfBoundsException(index);
		lines.setElementAt(value, lineCount + index + 1);
	}

	/**
	 * Returns the number of body lines.
	 */

	public int bodyLineCount() {
		return lines.size() - lineCount - 1;
	}

	/**
	 * Adds a body line at the end and returns its index.
	 * @param value The value.
	 */

	public int addBodyLine(String value) {
		lines.addElement(value);
		// The count is taken after adding, so count - 1 is the new line's index.
		return bodyLineCount() - 1;
	}

	/**
	 * Inserts a body line at the specified index.
	 * @param index The index.
	 * @param value The value.
	 * @exception ArrayIndexOutOfBoundsException Illegal index.
	 */

	public void insertBodyLine(int index, String value) {
		// An index equal to bodyLineCount appends after the last body line.
		if (index < 0 || index > bodyLineCount())
			throw new ArrayIndexOutOfBoundsException(index);
		lines.insertElementAt(value, lineCount + index + 1);
	}

	/**
	 * Removes a body line at the specified index.
	 * @param index The index.
	 * @exception ArrayIndexOutOfBoundsException Illegal index.
	 */

	public void removeBodyLine(int index) {
		if (index < 0 || index >= bodyLineCount())
			throw new ArrayIndexOutOfBoundsException(index);
		lines.removeElementAt(lineCount + index + 1);
	}

	/**
	 * Extracts an email address from a header value. The function accepts a
	 * string in the form: simple address, angle bracket address,
	 * comment-paranthesized address, or quoted address.
	 * @param headerValue The header value.
	 */

	public static String extractAddress(String headerValue) {
		int lb = headerValue.indexOf('<');
		// If there is no '<', lb is -1 and the search for '>' starts at 0. The lb check below
		// rejects that case.
		int rb = headerValue.indexOf('>', lb + 1);
		if (lb != -1 && rb != -1)
			return headerValue.substring(lb + 1, rb);
		lb = headerValue.indexOf('(');
		rb = headerValue.indexOf(')', lb + 1);
		if (lb != -1 && rb != -1)
			return headerValue.substring(0, lb).trim();
		lb = headerValue.indexOf('"');
		rb = headerValue.indexOf('"', lb + 1);
		if (lb != -1 && rb != -1)
			return headerValue.substring(0, lb).trim();
		return headerValue;
	}

	/**
	 * Extracts a display name from a header value. The function accepts a string
	 * in the form: quoted, comment paranthesized, or immediately preceding an
	 * angle bracketed address. Returns an empty string if none is found.
	 * @param headerValue The header value.
	 */

	public static String extractDisplayName(String headerValue) {
		// Quotes are tried first, then a parenthesized comment, then the text before an
		// angle-bracketed address.
		int lb = headerValue.indexOf('"');
		int rb = headerValue.indexOf('"', lb + 1);
		if (lb != -1 && rb != -1)
			return headerValue.substring(lb + 1, rb);
		lb = headerValue.indexOf('(');
		rb = headerValue.indexOf(')', lb + 1);
		if (lb != -1 && rb != -1)
			return headerValue.substring(lb + 1, rb);
		lb = headerValue.indexOf('<');
		rb = headerValue.indexOf('>', lb + 1);
		if (lb != -1 && rb != -1)
			return headerValue.substring(0, lb).trim();
		return "";
	}

	private static String padDigits(int value, int minLength) {
		String text = Integer.toString(value);
		// Pads with zeros to minLength: padDigits(7, 2) gives "07" and padDigits(2024, 4) gives
		// "2024". minLength must be at most 4, and the digits must not exceed minLength, or
		// substring throws.
		return "0000".substring(text.length(), minLength) + text;
	}

	/**
	 * Formats a date. The format is: Wdy, dd Mon yyyy hh:mm:ss GMT+hhmm, where
	 * the zone part is only appended if <code>tz</code> is given.
	 * @param calendar The date.
	 * @param tz The output time zone or <code>null</code> to omit the zone.
	 */

	public static String formatDate(Calendar calendar, TimeZone tz) {
		final String MONTHS = "JanFebMarAprMayJunJulAugSepOctNovDec";
		final String DAYS_OF_WEEK = "SunMonTueWedThuFriSatSun";
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are 0-based, matching the three-letter slots in MONTHS.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives a 0-based slot in
		// DAYS_OF_WEEK.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		String s = DAYS_OF_WEEK.substring(3 * dayOfWeek, 3 * dayOfWeek + 3)
				+ ", " + padDigits(day, 2) + " "
				+ MONTHS.substring(3 * month, 3 * month + 3) + " "
				+ padDigits(year, 4) + " " + padDigits(hour, 2) + ":"
				+ padDigits(minute, 2) + ":" + padDigits(second, 2);
		if (tz != null) {
			// Converts milliseconds to seconds.
			int offset = tz.getRawOffset() / 1000;
			// With daylight time, the offset depends on the date. Era 1 is AD, dayOfWeek + 1
			// restores Calendar's 1-based day, and the last argument is milliseconds into the day.
			if (tz.useDaylightTime())
				offset = tz.getOffset(1, year, month, day, dayOfWeek + 1,
						((hour * 60 + minute) * 60 + second) * 1000) / 1000;
			String sign;
			if (offset >= 0)
				sign = " GMT+";
			else {
				offset = -offset;
				sign = " GMT-";
			}
			// Gives hours and minutes of the offset. For example, -19800 seconds gives "
			// GMT-0530", and 3600 gives " GMT+0100".
			return s + sign + padDigits(offset / 3600, 2)
					+ padDigits(offset % 3600 / 60, 2);
		} else
			return s;
	}

	/**
	 * Splits a list string. This function splits a string using a specified
	 * separator character, disregarding occurences inside double quotes.
	 * The items are trimmed and empty items are dropped.
	 * @param headerValue The header value.
	 * @param separator The separator.
	 */

	public static String[] splitList(String headerValue, char separator) {
		Vector results = new Vector();
		// The extra separator ends the last item the same way as the others.
		headerValue += separator;
		int length = headerValue.length();
		for (int start = 0; start < length; start++) {
			int end = start;
			boolean inQuotes = false;
			while (end < length
					&& (headerValue.charAt(end) != separator || inQuotes)) {
				// A separator inside double quotes does not split. With an unbalanced quote, the
				// rest of the string becomes one item. For example, splitting "a, \"b, c\", , d"
				// on ',' gives "a", "\"b, c\"" and "d".
				if (headerValue.charAt(end) == '"')
					inQuotes = !inQuotes;
				end++;
			}
			String name = headerValue.substring(start, end).trim();
			if (name.length() != 0)
				results.addElement(name);
			// The loop's start++ then steps past the separator found at end.
			start = end;
		}
		String[] resultsArray = new String[results.size()];
		for (int i = 0; i < results.size(); i++)
			resultsArray[i] = (String) results.elementAt(i);
		return resultsArray;
	}

	/**
	 * Extracts the header name part form a header string. This is the portion up
	 * to the first colon. The spaces around the colon are not trimmed.
	 * @param headerLine The line.
	 * @see #getHeaderName
	 */

	public static String headerName(String headerLine) {
		// Only the first colon splits, so colons inside the value stay intact.
		int i = headerLine.indexOf(':');
		if (i == -1)
			return null;
		return headerLine.substring(0, i);
	}

	/**
	 * Extracts a header value form a header string. This is the portion after the
	 * first colon. The surrounding whitespace is trimmed. If the value is
	 * quoted, the quotes are stripped.
	 * @param headerLine The header.
	 * @see #getHeaderValue
	 */

	public static String headerValue(String headerLine) {
		int i = headerLine.indexOf(':');
		String value;
		if (i == -1)
			value = headerLine;
		else
			value = headerLine.substring(i + 1);
		value = value.trim();
		// The length check keeps a lone '"' as it is instead of stripping it.
		if (value.length() > 1 && value.charAt(0) == '"'
				&& value.charAt(value.length() - 1) == '"')
			value = value.substring(1, value.length() - 1);
		return value;
	}

	/**
	 * Generates a message identifier from the current time and a random number.
	 * The format is: xxxxxx.yyyyy (where each part is written in base 36).
	 */

	public static String generateMessageId() {
		// Both parts are written in base 36 to keep the id short.
		return Long.toString(System.currentTimeMillis(), 36) + "."
				+ Integer.toString(Math.abs(new Random().nextInt()), 36);
	}

	/**
	 * Returns the internal vector itself, including the separator and body lines. Changes made
	 * through it bypass lineCount.
	 */
	Vector getLines() {
		return lines;
	}

}
