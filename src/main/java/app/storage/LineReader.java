/*
 * A Reader that turns single-byte text from an InputStream into chars through a fixed mapping,
 * with readLine splitting the result into lines.
 */
package app.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class LineReader extends Reader {
    private InputStream source;

    public LineReader(InputStream source) {
        this.source = source;
    }

    public int read(char[] chars, int start, int len) throws IOException {
        byte[] bytes = new byte[len];
        // Reads at most len bytes into a temporary buffer. n is -1 at end of stream, so the loop
        // is skipped and -1 is returned.
        int n = source.read(bytes, 0, len);
        for (int i = 0; i < n; i++) {
            byte b = bytes[i];
            char ch;
            if (b < 0) {
                if (b == -88) { //Ё
                    ch = 1025;
                } else if (b == -72) { //ё
                    ch = 1105;
                } else {
                    // Other high bytes map by arithmetic; for example, byte -64 gives 64 - 48 =
                    // 16, and 1024 | 16 = 1040.
                    ch = (char) (1024 | ((b & 127) - 48));
                }
            } else {
                // Bytes 0..127 pass through unchanged.
                ch = (char) b;
            }
            chars[start++] = ch;
        }
        return n;
    }

    public void close() throws IOException {
        source.close();
    }

    public String readLine() throws IOException {
        // Reader.read() fetches one char at a time through read(char[], int, int).
        int ch = read();
        // null is returned only when the stream ends before any char; a blank line gives "".
        if (ch < 0)
            return null;
        StringBuffer s = new StringBuffer();
        while (ch != '\n' && ch >= 0) {
            // CR and NUL chars are dropped, so CRLF and LF lines read alike. The newline itself is
            // consumed but not returned.
            if (ch != 0 && ch != '\r') {
                s.append((char) ch);
            }
            ch = read();
        }
        return s.toString();
    }
}
