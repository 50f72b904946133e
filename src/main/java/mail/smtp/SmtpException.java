package mail.smtp;

/**
 * A SMTP exception. This exception is returned when the SMTP server sends
 * an error response.
 * @see SmtpClient
 * @see SmtpEnvelope
 */

public class SmtpException extends Exception {

	/**
	 * Constructs an exception with the response string.
	 * @param response The response string.
	 */

	public SmtpException(String response) {
		super(response);
	}

}
