package main;

import app.storage.Localizer;
import app.storage.Settings;
import app.ui.BaseForm;
import app.ui.TextResultListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements TextResultListener {
    public static Main instance = null;

    public static Localizer localizer;

    public static Book notes = null;

    public static NoteBook currentBook = null;

    public static Image[] blackGlyphs = new Image[227];

    public static Image[] blueGlyphs = new Image[227];

    public static Image[] redGlyphs = new Image[227];

    public static String[] keyChars = new String[9];

    public static int imageWidth = 0;

    public static int imageHeight = 0;

    public static MainListScreen mainMenu;

    public static NoteListScreen noteList;

    public static Display display;

    public static Settings settings;

    public boolean active = true;

    public Main() throws IOException {
        instance = this;
        settings = new Settings();
        localizer = new Localizer();
        loadFont(settings.getBoolean("FT", false));
        InputStream stream = getClass().getResourceAsStream("/keys.dat");
        InputStreamReader reader = new InputStreamReader(stream);
        for (int i = 0; i < 9; i++) {
            keyChars[i] = Localizer.readLine(reader);
        }
        display = Display.getDisplay(this);
        notes = new Book();
        mainMenu = new MainListScreen();
    }

    public void startApp() {
        if (settings.getString("Init", "").length() == 0) {
            display.setCurrent(mainMenu);
        } else {
            new BaseForm(0, display, this, "Login", "", BaseForm.FLAG_PASSWORD | BaseForm.FLAG_CANCEL, true);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void shutdown() {
        settings.save();
        destroyApp(true);
        notifyDestroyed();
    }

    public void loadFont(boolean large) {
        try {
            String fontName = "/font0.png";
            if (large)
                fontName = "/font1.png";
            loadGlyphs(fontName, blackGlyphs, 0x000000);
            loadGlyphs(fontName, blueGlyphs, 0x0000ff);
            loadGlyphs(fontName, redGlyphs, 0xff0000);
        } catch (IOException e) {
            showAlert(e.getMessage(), true);
        }
    }

    private void loadGlyphs(String fontName, Image[] glyphs, int color) throws IOException {
        InputStream stream = getClass().getResourceAsStream(fontName);
        Main.imageWidth = stream.read();
        Main.imageHeight = stream.read();
        int j;

        for (int i = 0; i <= 223; i++) {
            Image image = Image.createImage(Main.imageWidth, Main.imageHeight);
            Graphics graphics = image.getGraphics();
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, Main.imageWidth - 1, Main.imageHeight - 1);
            graphics.setColor(color);
            // each byte packs a pixel's x (high nibble) and y (low nibble); 0xff ends the glyph
            while ((j = stream.read()) != 0xff) {
                graphics.fillRect((j & 0xf0) >>> 4, j & 0xf, 1, 1);
            }
            glyphs[i] = image;
        }
    }

    public void onTextResult(int textBoxId, int result, String password) {
        if (result == 2) {
            shutdown();
        } else if (result == 1) {
            String initPwd = settings.getString("Init", "");
            if (initPwd.length() == 0 || initPwd.compareTo(password) == 0) {
                display.setCurrent(mainMenu);
                return;
            }
            String an = settings.getString("AN", "");
            if (an.length() != 0) {
                try {
                    NoteListScreen.sendSms(an, "JKeyNote. Password entering error:" + password);
                } catch (Exception e) {
                }
            }
        }
    }

    public static void showAlert(String text, boolean error) {
        String title = "Error";
        AlertType type = AlertType.ERROR;
        if (!error) {
            title = "Info";
            type = AlertType.INFO;
        }
        Alert alert = new Alert(Main.localizer.translate(title), text, null, type);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }
}
