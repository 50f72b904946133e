package mail.smtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/**
 * The rules of message headers: address forms, lists, header and body lines, dates.
 */
public class MailHeadersTest {

    @Test
    public void addressAndDisplayNameForms() {
        // Four address forms; only the bare address has no display name, which gives "".
        String[] forms = {"ann@example.org", "Ann Smith <ann@example.org>", "ann@example.org (Ann Smith)",
                "ann@example.org \"Ann Smith\""};
        for (int i = 0; i < forms.length; i++) {
            assertEquals(forms[i], "ann@example.org", MailHeaders.extractAddress(forms[i]));
            assertEquals(forms[i], i == 0 ? "" : "Ann Smith", MailHeaders.extractDisplayName(forms[i]));
        }
    }

    @Test
    public void splitListKeepsQuotedSeparators() {
        // A comma inside quotes does not split; empty items and surrounding spaces are dropped.
        assertEquals("[\"Smith, Ann\" <ann@example.org>, bob@example.org]",
                Arrays.toString(MailHeaders.splitList(" \"Smith, Ann\" <ann@example.org>,, bob@example.org ,", ',')));
    }

    @Test
    public void headersAreSetInsertedAndRemovedBeforeTheBody() {
        MailHeaders headers = new MailHeaders();
        headers.addBodyLine("one");
        headers.setHeader("To", "ann@example.org");
        // Names match without case; the value replaces the old one under the new spelling "to".
        headers.setHeader("to", "\"bob@example.org\"");
        headers.insertLine(0, "X-First: 1");
        headers.setHeader("Cc", "eve@example.org");
        // A null value removes the header.
        headers.setHeader("CC", null);
        headers.insertBodyLine(0, "zero");
        headers.removeBodyLine(1);
        assertEquals(2, headers.headerLineCount());
        assertEquals("X-First", headers.getHeaderName(0));
        // Lookup ignores case, and the quotes are stripped from the value.
        assertEquals("bob@example.org", headers.getHeader("TO"));
        assertNull(headers.getHeader("Cc"));
        assertEquals(1, headers.bodyLineCount());
        assertEquals("zero", headers.getBodyLine(0));
        // Headers, then an empty line, then the body.
        assertEquals("[X-First: 1, to: \"bob@example.org\", , zero]", headers.getLines().toString());
    }

    @Test
    public void formatDateWithAndWithoutZone() {
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        date.clear();
        date.set(2006, Calendar.MARCH, 5, 7, 8, 9);
        // A null zone omits the suffix; the time stays in the calendar's own zone.
        assertEquals("Sun, 05 Mar 2006 07:08:09", MailHeaders.formatDate(date, null));
        // The zone given only sets the suffix; the hour is not converted.
        assertEquals("Sun, 05 Mar 2006 07:08:09 GMT-0330",
                MailHeaders.formatDate(date, TimeZone.getTimeZone("GMT-03:30")));
        date.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        assertEquals("Sun, 05 Mar 2006 08:08:09 GMT+0100", MailHeaders.formatDate(date, date.getTimeZone()));
        date.set(Calendar.MONTH, Calendar.JULY);
        // The offset follows daylight saving on the date: +0100 in March, +0200 in July.
        assertEquals("Wed, 05 Jul 2006 08:08:09 GMT+0200", MailHeaders.formatDate(date, date.getTimeZone()));
    }
}
