package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import app.storage.EmailForm;
import mail.smtp.SmtpPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A note sent by SMS, and by e-mail to an SMTP peer on loopback port 25 (465 over TLS with authentication).
 */
public class SendTest {
    SmtpPeer peer;

    @Before
    public void openTreeBook() throws Exception {
        // The phone book stub reads its entries from this file.
        System.setProperty("phonebook", "stubs/phonebook.txt");
        peer = new SmtpPeer(25);
        Phone.startClean(SendTest.class);
        Phone.write("/a/plain.knt", Phone.KNT, "Cp1251");
        Phone.open("plain.knt");
    }

    @After
    public void stopPeer() throws Exception {
        peer.close();
    }

    @Test
    public void smsCarriesTheNoteText() throws Exception {
        Phone.choose("Дерево");
        PrintStream out = System.out;
        ByteArrayOutputStream radio = new ByteArrayOutputStream();
        // The SMS stub prints what it sends. UTF-8 keeps the Cyrillic text intact.
        System.setOut(new PrintStream(radio, true, "UTF-8"));
        try {
            Phone.press("Send SMS");
            Phone.answer("+79001234567");
        } finally {
            System.setOut(out);
        }
        // The SMS carries the text of the tree book's first note.
        assertTrue(radio.toString("UTF-8").indexOf("SMS to +79001234567: Привет, Мир\n.line\n") >= 0);

        Phone.press("Send SMS");
        // With no number the radio refuses, and the error is shown with the SendSMS prefix.
        Phone.answer("");
        assertTrue(((Alert) Phone.current()).getString().startsWith("SendSMS:"));
    }

    @Test
    public void emailReachesTheServer() throws Exception {
        configure(false);
        Phone.choose("Дерево");
        Phone.press("Send e-mail");
        Phone.answer("you@example.org");
        String received = peer.received();
        assertTrue(received, received.startsWith("HELO "));
        assertTrue(received, received.indexOf("MAIL FROM: <me@example.org>\nRCPT TO: <you@example.org>\nDATA\n"
                + "From: me@example.org\n") > 0);
        assertTrue(received, received.indexOf("\nTo: you@example.org\nSubject: Первая\n") > 0);
        // SMTP doubles a leading dot on a body line, so ".line" is not taken for the end marker
        // ".".
        assertTrue(received, received.endsWith("\n\nПривет, Мир\n..line\n\n.\nQUIT\n"));
    }

    @Test
    public void emailAuthenticatesLooksUpAndOffersTheLastAddress() throws Exception {
        peer.close();
        peer = new SmtpPeer(465);
        configure(true);
        Phone.choose("Дерево");
        Phone.press("Send e-mail");
        Phone.press("Lookup");
        Phone.choose("Maria <maria@example.org>");
        Phone.press("OK");
        String received = peer.received();
        // With authentication on, EHLO is used, and AUTH comes before MAIL FROM.
        assertTrue(received, received.startsWith("EHLO "));
        assertTrue(received, received.indexOf("\nAUTH PLAIN AG1lAHB3\nMAIL FROM: <me@example.org>\n"
                + "RCPT TO: <maria@example.org>\n") > 0);
        Phone.press("Send e-mail");
        // The last address sent to is offered the next time.
        assertEquals("Maria <maria@example.org>", ((TextField) ((Form) Phone.current()).get(0)).getString());

        // The peer refuses RCPT, and its 450 reply reaches the user in an Error alert.
        peer.refuse = "RCPT";
        Phone.press("OK");
        Alert alert = (Alert) Phone.current();
        assertEquals(Main.localizer.translate("Error"), alert.getTitle());
        assertTrue(alert.getString(), alert.getString().startsWith("SendEmail:450"));

        // No such file exists, so the phone book is empty and Lookup stays on the e-mail form.
        System.setProperty("phonebook", "none");
        Phone.dismiss();
        Phone.press("Send e-mail");
        Phone.press("Lookup");
        assertTrue(Phone.current() instanceof EmailForm);
    }

    @Test
    public void emulatorMenuCancelLeadsBackToTheNoteList() throws Exception {
        Phone.choose("Дерево");
        // Drives MicroEmulator's own Menu list rather than firing the command directly.
        Phone.menu("Send e-mail");
        Phone.menu("Cancel");
        assertSame(Main.noteList, Phone.current());
    }

    // Config: sender, server on this machine, user "me", password "pw"
    private void configure(boolean auth) throws Exception {
        Phone.press("Config");
        Form config = (Form) Phone.current();
        ((ChoiceGroup) config.get(0)).setSelectedIndex(3, auth);
        String[] fields = {"me@example.org", "localhost", "me", "pw"};
        for (int i = 0; i < fields.length; i++)
            ((TextField) config.get(i + 3)).setString(fields[i]);
        Phone.press("OK");
    }
}
