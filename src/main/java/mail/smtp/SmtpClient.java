package mail.smtp;

import java.io.IOException;
import java.util.Vector;

/**
 * Basic functionality of an SMTP client.
 * The client greets the server with <code>HELO</code>, or with
 * <code>EHLO</code> followed by <code>AUTH PLAIN</code> when credentials
 * are given.
 * @see MailHeaders
 * @see SmtpEnvelope
 * @see Connection
 */
public class SmtpClient {

	private Connection connection;
	private String localHost;

	/**
	 * Constructs a client with the default connection. The client starts in
	 * the closed state.
	 * @see #open
	 */

	public SmtpClient() {
		this(null);
	}

	/**
	 * Constructs a client with the specified connection. If
	 * <code>null</code> is passed, the default connection is used.
	 * The client starts in the closed state.
	 * @param connection The connection.
	 * @see #open
	 * @see Connection
	 */

	public SmtpClient(Connection connection) {
		if (connection == null)
			connection = Connection.getDefault();
		this.connection = connection;
	}

	/**
	 * Calls <code>open</code> with the specified host and default parameters.
	 * @param host The host.
	 * @exception SmtpException An error reported by the server.
	 * @exception IOException A communications error.
	 * @see #open
	 */

	public void openHost(String host) throws IOException, SmtpException {
		open(host, 0, false, null, null);
	}

	/**
	 * Opens a session to an SMTP server. If a session is already open, it is
	 * closed first. This method also reads the greeting from the server.
	 * @param host The host.
	 * @param port The port or 0 for the SMTP default.
	 * @param timeouts Passed on to the connection when it is opened.
	 * @param user The user for authentication or <code>null</code> if no
	 * authentication is needed.
	 * @param password The password for authentication.
	 * @exception SmtpException An error reported by the server.
	 * @exception IOException A communications error.
	 * @see #openHost
	 * @see #quit
	 * @see #isOpen
	 */

	public void open(String host, int port, boolean timeouts, String user, String password) throws IOException, SmtpException {
		if (isOpen())
			quit();
		// Port 0 selects the standard SMTP port, 25.
		connection.open(host, port == 0 ? 25 : port, timeouts);
		// The local address is looked up once and reused by later opens. A failure here is only
		// printed and does not stop the session.
		try {
			if (localHost == null)
				localHost = connection.socket.getLocalAddress();
		} catch (IOException e) {
			System.out.println("SmtpClient.open:" + e.getMessage());
		}
		try {
			// A null line sends nothing and only reads the server greeting.
			sendCommand(null);
			if (user != null && password != null) {
				// EHLO is sent instead of HELO because AUTH is an extended SMTP command.
				sendCommand("EHLO " + localHost);
				// Sends the PLAIN credentials as the initial response on the same line.
				sendCommand("AUTH PLAIN " + encodeBase64(user, password));
			} else
				sendCommand("HELO " + localHost);
		} catch (SmtpException ex) {
			connection.close();
			throw ex;
		}
	}

	/**
	 * Closes a session with the SMTP server. If a session is open, this method
	 * sends a quit command followed by closing the connection; otherwise it
	 * does nothing.
	 * @exception SmtpException An error reported by the server.
	 * @exception IOException A communications error.
	 * @see #open
	 */

	public void quit() throws IOException, SmtpException {
		if (isOpen()) {
			// An error reply to QUIT throws before close is reached.
			sendCommand("QUIT");
			connection.close();
		}
	}

	/**
	 * Returns <code>true</code> if a session is open.
	 * @see #open
	 */

	public boolean isOpen() {
		return connection.isOpen();
	}

	// Sends the line (if any) and reads the reply, joining multi-line replies;
	// 4xx and 5xx replies are thrown as SmtpException.
	private String sendCommand(String line) throws IOException, SmtpException {
		if (line != null)
			connection.writeLine(line);
		line = connection.readLine();
		String reply = line;
		// A '-' at position 3 marks a continuation line. Each following line adds everything after
		// its code, so "250-host" then "250 AUTH PLAIN" gives "250-host AUTH PLAIN".
		while (line.length() >= 4 && line.charAt(3) == '-') {
			line = connection.readLine();
			reply += line.substring(3);
		}
		// Only the first digit of the reply code is checked. Any reply not starting with 4 or 5 is
		// treated as success.
		char code = reply.charAt(0);
		if (code == '4' || code == '5')
			throw new SmtpException(reply);
		return reply;
	}

	/**
	 * Sends a mail message to the SMTP server. The client must be in the open
	 * state. The recipients are extracted from the headers of the message.
	 * @param message The message.
	 * @exception SmtpException An error reported by the server.
	 * @exception IOException A communications error.
	 * @see #open
	 * @see MailHeaders
	 */

	public void sendMessage(MailHeaders message) throws IOException, SmtpException {
		sendEnvelope(new SmtpEnvelope(message, true));
	}

	/**
	 * Sends a mail message to the SMTP server. The client must be in the open
	 * state.
	 * @param envelope The envelope.
	 * @exception SmtpException An error reported by the server.
	 * @exception IOException A communications error.
	 * @see #open
	 * @see SmtpEnvelope
	 */

	public void sendEnvelope(SmtpEnvelope envelope) throws IOException, SmtpException {
		sendCommand("MAIL FROM: <" + singleLineAddress(MailHeaders.extractAddress(envelope.getFrom())) + ">");
		for (int i = 0; i < envelope.recipientCount(); i++) {
			// One recipient entry may hold several comma-separated addresses, and each gets its
			// own RCPT command.
			String[] list = MailHeaders.splitList(envelope.getRecipient(i), ',');
			for (int j = 0; j < list.length; j++)
				sendCommand("RCPT TO: <" + singleLineAddress(MailHeaders.extractAddress(list[j])) + ">");
		}
		sendCommand("DATA");
		// The separator line at index headerCount takes the body branch and is sent as the blank
		// line ending the headers.
		Vector lines = envelope.getHeaders().getLines();
		int headerCount = envelope.getHeaders().headerLineCount();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			if (i < headerCount) {
				// blind copies reach RCPT alone
				if (!"bcc".equalsIgnoreCase(MailHeaders.headerName(line)))
					writeDataLine(line.replace('\r', ' ').replace('\n', ' '));
			} else {
				int start = 0;
				// Embedded line breaks split a body line into separate data lines, and CR LF
				// counts as one break. For example, "a\r\nb\nc" is sent as "a", "b", "c".
				for (int k = 0; k < line.length(); k++) {
					char c = line.charAt(k);
					if (c == '\r' || c == '\n') {
						writeDataLine(line.substring(start, k));
						if (c == '\r' && k + 1 < line.length() && line.charAt(k + 1) == '\n')
							k++;
						start = k + 1;
					}
				}
				writeDataLine(line.substring(start));
			}
		}
		// A lone dot ends the data. The reply to it tells whether the message was accepted.
		sendCommand(".");
	}

	// Writes one line of message data, doubling a leading dot.
	private void writeDataLine(String line) throws IOException {
		// A leading dot is doubled so a body line of "." cannot end the data early.
		if (line.length() != 0 && line.charAt(0) == '.')
			line = '.' + line;
		connection.writeLine(line);
	}

	// Addresses are sent as part of a single command line.
	private static String singleLineAddress(String address) {
		// Throws before the command is written, so no part of it reaches the server.
		if (address.indexOf('\r') != -1 || address.indexOf('\n') != -1)
			throw new IllegalArgumentException("Line break in address");
		return address;
	}

	/**
	 * Returns <code>true</code> if the connection reports that it is ready
	 * to be read.
	 * @see Connection#isReady
	 */

	public boolean isReady() {
		return connection.isReady();
	}

	/**
	 * Turns on/off the debug mode for the connection.
	 * @param debug <code>true</code>/<code>false</code> if in/out of
	 * debug mode.
	 */

	public void setDebug(boolean debug) {
		connection.setDebug(debug);
	}

	private static String encodeBase64(String user, String password) {
		final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
				.toCharArray();
		// PLAIN credentials are NUL, user, NUL, password. getBytes uses the platform default
		// charset.
		byte[] bytes = ("\0" + user + "\0" + password).getBytes();
		StringBuffer sb = new StringBuffer();
		int b, i = 0, j = bytes.length;
		// Each full 3-byte group becomes 4 characters. For example, 5 bytes give one group plus a
		// 2-byte tail, 8 characters in all.
		for (; i <= j - 3; i += 3) {
			b = ((bytes[i] & 255) << 16) | ((bytes[i + 1] & 255) << 8)
					| (bytes[i + 2] & 255);
			sb.append(ALPHABET[(b >> 18) & 63]);
			sb.append(ALPHABET[(b >> 12) & 63]);
			sb.append(ALPHABET[(b >> 6) & 63]);
			sb.append(ALPHABET[b & 63]);
		}
		// A 2-byte tail gives three characters and one '='. A 1-byte tail gives two characters and
		// "==".
		if (i == j - 2) {
			b = ((bytes[i] & 255) << 16) | ((bytes[i + 1] & 255) << 8);
			sb.append(ALPHABET[(b >> 18) & 63]);
			sb.append(ALPHABET[(b >> 12) & 63]);
			sb.append(ALPHABET[(b >> 6) & 63]);
			sb.append("=");
		} else if (i == j - 1) {
			b = (bytes[i] & 255) << 16;
			sb.append(ALPHABET[(b >> 18) & 63]);
			sb.append(ALPHABET[(b >> 12) & 63]);
			sb.append("==");
		}
		return sb.toString();
	}

}
