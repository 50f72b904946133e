package mail.smtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * mail.smtp as a library, against an SMTP peer on loopback port 25.
 */
public class SmtpClientTest {
    SmtpPeer peer;
    SmtpClient client = new SmtpClient();

    @Before
    public void startPeer() throws Exception {
        // A fresh peer for each test, closed afterwards so port 25 is free again.
        peer = new SmtpPeer(25);
    }

    @After
    public void stopPeer() throws Exception {
        peer.close();
    }

    @Test
    public void sendMessageReachesToCcAndBcc() throws Exception {
        MailHeaders message = new MailHeaders("Me <me@example.org>", "you@example.org", "Hi");
        message.setHeader("CC", "\"Smith, Ann\" <ann@example.org>, bob@example.org (Bob)");
        message.setHeader("Bcc", "eve@example.org");
        message.addBodyLine("first\r\n.dot\nlast");
        // Port 0 must still reach the peer on 25; no credentials, so no AUTH.
        client.open("localhost", 0, false, null, null);
        client.sendMessage(message);
        client.quit();
        String received = peer.received();
        // Without credentials the greeting is HELO.
        assertTrue(received, received.startsWith("HELO "));
        // Recipients come from To, CC and Bcc in that order, with quoted commas kept whole.
        assertTrue(received, received.indexOf("\nMAIL FROM: <me@example.org>\nRCPT TO: <you@example.org>\n"
                + "RCPT TO: <ann@example.org>\nRCPT TO: <bob@example.org>\nRCPT TO: <eve@example.org>\nDATA\n"
                + "From: Me <me@example.org>\n") > 0);
        // Bcc is not written into DATA; body lines split at CR LF and LF, a leading dot is
        // doubled, and "." ends the data.
        assertTrue(received, received.endsWith("\nCC: \"Smith, Ann\" <ann@example.org>, bob@example.org (Bob)\n"
                + "\nfirst\n..dot\nlast\n.\nQUIT\n"));
    }

    @Test
    public void errorRepliesAreThrown() throws Exception {
        // Credentials send AUTH PLAIN; refusing it makes open throw the 550 reply.
        peer.refuse = "AUTH";
        try {
            client.open("localhost", 25, false, "me", "pw");
            fail();
        } catch (SmtpException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("550"));
        }
        assertTrue(peer.received().indexOf("AUTH PLAIN AG1lAHB3\n") > 0);
        // A refused recipient throws the 450 reply.
        peer.refuse = "RCPT";
        client.open("localhost", 25, false, null, null);
        try {
            client.sendMessage(new MailHeaders("me@example.org", "you@example.org", null));
            fail();
        } catch (SmtpException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("450"));
        }
    }

    @Test
    public void lineBreakInAddressIsRefused() throws Exception {
        client.open("localhost", 25, false, null, null);
        SmtpEnvelope envelope = new SmtpEnvelope(new MailHeaders(), false);
        // CR LF in an address must throw before anything is sent, so the peer never sees MAIL.
        envelope.setFrom("me@example.org\r\nRCPT TO: eve@example.org");
        try {
            client.sendEnvelope(envelope);
            fail();
        } catch (IllegalArgumentException e) {
        }
        assertEquals(-1, peer.received().indexOf("MAIL"));
    }
}
