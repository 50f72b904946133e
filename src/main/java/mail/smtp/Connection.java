package mail.smtp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * A line connection to a server over a socket, or over SSL to port 465
 * (SMTPS). Lines go out one byte per char and end with CR LF.
 * @see SmtpClient
 */

public class Connection {

	/**
	 * The socket while the connection is open, else <code>null</code>.
	 */
	public SocketConnection socket;
	private InputStream input;
	private OutputStream output;
	private boolean debug;

	/**
	 * Returns a new connection of the default kind.
	 */

	public static Connection getDefault() {
		return new Connection();
	}

	/**
	 * Opens a socket to the host and port, an SSL socket to port 465.
	 * @param host The host.
	 * @param port The port.
	 * @param timeouts Passed on to <code>Connector.open</code>: <code>true</code> for time-out exceptions.
	 * @exception IOException A communications error.
	 */

	public void open(String host, int port, boolean timeouts) throws IOException {
		socket = (SocketConnection) Connector.open((port == 465 ? "ssl://" : "socket://") + host + ":" + port, Connector.READ_WRITE, timeouts);
		input = socket.openInputStream();
		output = socket.openOutputStream();
	}

	/**
	 * Reads one line without CR LF.
	 * @exception IOException A communications error, or the end of the stream.
	 */

	public String readLine() throws IOException {
		StringBuffer line = new StringBuffer();
		int c;
		// LF ends the line; a CR is dropped wherever it appears.
		while ((c = input.read()) != '\n') {
			// A stream that ends mid-line throws, and the partial line is lost.
			if (c < 0)
				throw new IOException("Connection closed");
			if (c != '\r')
				line.append((char) c);
		}
		if (debug)
			System.out.println("< " + line);
		return line.toString();
	}

	/**
	 * Writes the line and CR LF, one byte per char.
	 * @param line The line.
	 * @exception IOException A communications error.
	 */

	public void writeLine(String line) throws IOException {
		if (debug)
			System.out.println("> " + line);
		byte[] bytes = new byte[line.length() + 2];
		for (int i = 0; i < line.length(); i++)
			bytes[i] = (byte) line.charAt(i);
		bytes[line.length()] = '\r';
		bytes[line.length() + 1] = '\n';
		output.write(bytes);
		// Flushed at once so the server sees the command before a reply is read.
		output.flush();
	}

	/**
	 * Returns <code>true</code> while the connection is open.
	 */

	public boolean isOpen() {
		return socket != null;
	}

	/**
	 * Returns <code>true</code> if a reply can be read without blocking.
	 */

	public boolean isReady() {
		try {
			// Never blocks; a closed connection or stream error reads as not ready.
			return isOpen() && input.available() > 0;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Closes the streams and the socket.
	 * @exception IOException A communications error.
	 */

	public void close() throws IOException {
		// Closing twice does nothing the second time.
		if (socket == null)
			return;
		input.close();
		output.close();
		socket.close();
		socket = null;
	}

	/**
	 * Turns on/off echoing the lines to <code>System.out</code>.
	 * @param debug <code>true</code>/<code>false</code> if in/out of
	 * debug mode.
	 */

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

}
