package mail.smtp;

import java.util.Vector;

/**
 * A SMTP envelope. An envelope holds the header block of a message together
 * with its sender and list of recipients.
 * @see MailHeaders
 * @see SmtpClient
 */

public class SmtpEnvelope {

	private MailHeaders headers;
	private String from;
	private Vector recipients;

	/**
	 * Constructs an envelope around the specified header block. If requested,
	 * the sender and the recipient(s) are extracted from the header.
	 * @param headers The header block.
	 * @param init <code>true</code> if the fields are initialized from the header block.
	 */

	public SmtpEnvelope(MailHeaders headers, boolean init) {
		this.headers = headers;
		recipients = new Vector();
		if (init) {
			from = headers.getHeader("From");
			String[] list = headers.getHeaders("To");
			for (int i = 0; i < list.length; i++)
				recipients.addElement(list[i]);
			list = headers.getHeaders("CC");
			for (int i = 0; i < list.length; i++)
				recipients.addElement(list[i]);
			list = headers.getHeaders("Bcc");
			for (int i = 0; i < list.length; i++)
				recipients.addElement(list[i]);
		}
	}

	/**
	 * Returns the header block.
	 * @see MailHeaders
	 */

	public MailHeaders getHeaders() {
		return headers;
	}

	/**
	 * Sets the message sender.
	 * @param from The sender.
	 */

	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * Returns the message sender.
	 */

	public String getFrom() {
		return from;
	}

	/**
	 * Adds a new recipient to the end of the list and returns its index.
	 * @param recipient The recipient.
	 */

	public int addRecipient(String recipient) {
		recipients.addElement(recipient);
		return recipients.size() - 1;
	}

	/**
	 * Sets the recipient at the specified index.
	 * @param index The index.
	 * @param recipient The recipient.
	 * @exception ArrayIndexOutOfBoundsException Illegal index.
	 */

	public void setRecipient(int index, String recipient)
			throws ArrayIndexOutOfBoundsException {
		recipients.setElementAt(recipient, index);
	}

	/**
	 * Returns the number of recipients.
	 */

	public int recipientCount() {
		return recipients.size();
	}

	/**
	 * Returns the recipient at the specified index.
	 * @param index The index.
	 * @exception ArrayIndexOutOfBoundsException Illegal index.
	 */

	public String getRecipient(int index) throws ArrayIndexOutOfBoundsException {
		return (String) recipients.elementAt(index);
	}

	/**
	 * Removes a recipient at the specified index.
	 * @param index The index.
	 * @exception ArrayIndexOutOfBoundsException Illegal index.
	 */

	public void removeRecipient(int index) throws ArrayIndexOutOfBoundsException {
		recipients.removeElementAt(index);
	}

}
