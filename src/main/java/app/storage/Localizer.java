package app.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Translates the strings of the screens while "Use localization" is on.
 * The table /lang.txt is cp1251, one "English=translation" a line.
 */
public class Localizer {

    public static Localizer localizer;
    private Hashtable table = new Hashtable();

    public Localizer() {
        Localizer.localizer = this;
        if (!Settings.instance.getBoolean("locale", true)) return;
        InputStream stream = getClass().getResourceAsStream("/lang.txt");
        if (stream == null) return;
        try {
            LineReader reader = new LineReader(stream);
            String line;
            while ((line = reader.readLine()) != null) {
                int separator = line.indexOf('=');
                if (separator > 0) {
                    table.put(line.substring(0, separator), line.substring(separator + 1));
                }
            }
            reader.close();
        } catch (IOException e) {
            System.out.println("Localizer:" + e.getMessage());
        }
    }

    /**
     * Read a line without CR LF, null at the end
     */
    public static String readLine(Reader reader) throws IOException {
        int ch = reader.read();
        if (ch < 0)
            return null;
        StringBuffer s = new StringBuffer();
        while (ch != '\n' && ch >= 0) {
            if (ch != '\r') {
                s.append((char) ch);
            }
            ch = reader.read();
        }
        return s.toString();
    }

    public String translate(String text) {
        String translation = (String) table.get(text);
        if (translation == null) return text;
        return translation;
    }
}
