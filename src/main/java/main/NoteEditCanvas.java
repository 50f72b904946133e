/*
 * Shows one note's text on a full-screen canvas by drawing one glyph image per character into an
 * offscreen image, which paint then copies. redraw lays out the text from firstChar, wraps lines
 * and stops at the bottom, recording in visibleEnd where the next page starts; the paging and
 * cursor keys rely on that value. In tree mode the keys page back and forth, toggle markup
 * colouring or switch to text mode. In the other modes digit keys type by multi-tap straight into
 * note.text and the arrow keys move a cursor. An Edit command opens NoteEditor on the same note
 * when the current notebook's flag bit 2 is clear and the text is short enough.
 */
package main;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that paints the text of a note with bitmap glyphs.
 * Supports page scrolling, optional markup colouring and multi-tap editing.
 */
public class NoteEditCanvas extends Canvas implements CommandListener {
    private Displayable returnScreen;
    private Note note;           // current note
    /**
     * showNotify resets it to 0, and paging sets it from visibleEnd or findPageStart.
     */
    private int firstChar = 0;   // first char to paint
    private int visibleEnd = 0;  // first char below the screen, 0 if the text ends on screen
    private int mode = MODE_TEXT;         // 0=tree, 1=text, 2=markup
    private boolean showMarkup = false;   // show colorized markup
    /**
     * Together with lastKeyTime and tapCount, it decides whether a digit press cycles the last
     * typed char or starts a new one.
     */
    private int lastKeyCode = 0;          // last key pressed, 0 to start a new char
    private boolean changed = false;      // content edited
    private int cursor = 0;               // cursor position
    private int charsPerLine, linesPerScreen;
    private int keyCodeA = -21;
    private int keyCodeB = -22;
    private int keyCodeC = -23;
    private int keyCodeDown = -2;
    private int keyCodeFire = -5;
    private int keyCodeUp = -1;
    private int keyCodeSoftLeft = -6;
    private int charWidthUnits = -20;
    private Image buffer;
    private Graphics bufferGraphics;
    private int keyCodeH=-10;
    private long lastKeyTime = 0;
    int tapCount = 0;
    private Command backCommand;
    private Command editCommand;

    private static final int MODE_TREE = 0;
    private static final int MODE_TEXT = 1;
    private static final int MODE_MARKUP = 2;

    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_EDIT = 2;
    private static final int STATE_DONE = 3;


    public NoteEditCanvas(Displayable returnScreen, Note note) {
        this.returnScreen = returnScreen;
        this.note = note;
        // redraw repaints the whole buffer each time, so paint only has to copy it.
        buffer = Image.createImage(getWidth(), getHeight());
        bufferGraphics = buffer.getGraphics();
        // Page geometry in whole glyph cells, used by findPageStart and DOWN; redraw instead
        // measures with the first black glyph.
        linesPerScreen = getHeight() / Main.imageHeight;
        charsPerLine = getWidth() / Main.imageWidth;
        // The starting mode comes from setting "E" and defaults to tree mode.
        mode = Main.settings.getInt("E", MODE_TREE);

        try {
            setupCommands();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupCommands() throws Exception {
          setCommandListener(this);
            addCommand(backCommand = new Command(Main.localizer.translate("Back"), Command.BACK, 1));
            // Edit is offered only when bit 2 of Main.currentBook's flags is clear.
            if(!(Main.currentBook.flags.getBit(2))) {
              addCommand(editCommand = new Command(Main.localizer.translate("Edit"), Command.SCREEN, 1));
            }
        // Draws the first layout while building; showNotify redraws from the top again when the
        // canvas is shown.
        redraw();
    }

    public void commandAction(Command command, Displayable displayable) {
            if (command == backCommand) {
                Main.display.setCurrent(returnScreen);
            } else if (command == editCommand) {
                int editMax = Main.settings.getInt("EditMax", 450); // maximum text length the editor accepts
                // Notes longer than the "EditMax" setting, 450 by default, get an alert instead of
                // the editor.
                if(note.text.length() <= editMax) {
                     NoteEditor noteEditor = new NoteEditor(this, note);
                     Main.display.setCurrent(noteEditor);
                } else {
                     Alert alert = new Alert("Text length too long");
                     Main.display.setCurrent(alert);
                }
        }
    }

   public void keyPressed(int keyCode) {
        if (mode == MODE_TREE)
            handleKey(keyCode);
        else
            handleTextKey(keyCode);
    }

    /**
     * Finds the first char of the page before the current one.
     */
    public int findPageStart() {
        // Walks back from firstChar one text line at a time, counting the screen rows each line
        // takes, until linesPerScreen rows are covered.
        if (firstChar == 0)
            return 0;
        int linesLeft = linesPerScreen;
        int pos = firstChar;
        int scanEnd = pos;
        while (linesLeft > 0) {
            // at start?
            if (--pos == 0)
                return 0;
            if (note.text.charAt(pos) == '\n') {
                // screen lines taken by the text line pos..scanEnd
                int lineCount = ((scanEnd - pos + 1) / charsPerLine);
                if ((scanEnd - pos + 1) % charsPerLine > 0)
                    ++lineCount;
                linesLeft -= lineCount;
                scanEnd = pos;
                if (linesLeft < 0) {
                    // On overshoot linesLeft is negative, so pos moves forward by the surplus
                    // rows; e.g. with 4 rows per screen and spans of 2 then 3 rows, linesLeft ends
                    // at -1 and pos moves ahead 10 chars when charsPerLine is 10.
                    pos -= linesLeft * charsPerLine;
                    linesLeft = 0;
                }
            }
        }
        return pos + 1;
    }

    protected void handleKey(int keyCode) {
        int gameAction = getGameAction(keyCode);
        System.out.println("action: " + gameAction);
        switch (gameAction) {
        case RIGHT:
            // visibleEnd is 0 when the text ended on this page, so RIGHT does nothing.
            if (visibleEnd != 0) {
                firstChar = visibleEnd;
                redraw();
                return;
            }
            break;
        case LEFT:
            firstChar = findPageStart();
            redraw();
            return;
        }
        switch (keyCode) {
        // '#' toggles markup colouring; '*' leaves tree mode for text mode.
        case KEY_POUND:
            showMarkup = !showMarkup;
            redraw();
            break;
        case KEY_STAR:
            mode = MODE_TEXT;
            redraw();
            break;
        }
    }

    private void insertChar(boolean replace, char ch) {
        if (replace) {
            // replace char at cursor
            note.text = note.text.substring(0, cursor) + ch + note.text.substring(cursor + 1);
        } else {
            // Insert puts the char after the one under the cursor and moves onto it, or appends at
            // the end, e.g. "ab" with cursor 0 becomes "aXb" with cursor 1, and with cursor 2
            // becomes "abX" with cursor 2.
            if (cursor < note.text.length()) ++cursor; // at the end: append
            // text[...ptr-1] + ch + text[ptr...]
            note.text = note.text.substring(0, cursor) + ch + note.text.substring(cursor);
        }
        // Edits go straight into note.text and mark the whole book modified.
        Main.notes.modified = true;
    }


    protected void handleTextKey(int keyCode) {
        int gameAction = getGameAction(keyCode);
        // multi-tap
        if (keyCode >= KEY_NUM2 && keyCode <= KEY_NUM9) {
            // Clears the game action so a digit that the device also maps to a direction does not
            // move the cursor.
            gameAction = 0; // clear action
            // A new char starts after more than 500 ms or on a different key; otherwise tapCount
            // cycles through that key's letters and overwrites the char just typed.
            if ((System.currentTimeMillis() - lastKeyTime) > 500 || keyCode != lastKeyCode) {
                // timed out or another key: start a new char
                tapCount = 0;
                // keyChars is indexed from 1 for KEY_NUM2, e.g. KEY_NUM3 reads keyChars[2].
                insertChar(false, Main.keyChars[keyCode - KEY_NUM2 + 1].charAt(tapCount));
            } else {
                tapCount = (tapCount + 1) % Main.keyChars[keyCode - KEY_NUM2 + 1].length();
                insertChar(true, Main.keyChars[keyCode - KEY_NUM2 + 1].charAt(tapCount));
            }
            lastKeyTime = System.currentTimeMillis();
        }
        lastKeyCode = keyCode;
        // '*' inserts a space, and since lastKeyCode is now '*', the next digit starts a new char.
        if (keyCode == KEY_STAR)
            insertChar(false, ' ');

        // flush multi-tap?
        if (keyCode == KEY_POUND)
            lastKeyCode = 0;

        if (gameAction == RIGHT) {
            if (cursor == note.text.length()) return;
            ++cursor;
        }
        if (gameAction == LEFT) {
            if (cursor == 0) return;
            --cursor;
        }
        if (gameAction == DOWN) {
            // Jumps one screen row of charsPerLine chars, clamped to the end of the text.
            cursor += charsPerLine;
            // round
            if (cursor > note.text.length())
                cursor = note.text.length();
        }
        // Once the cursor passes the last visible char, the view moves to the next page.
        if (visibleEnd != 0 && cursor >= visibleEnd) {
            firstChar = visibleEnd;
        }
        redraw();
    }

    protected void showNotify() {
        // Each time the canvas is shown it starts from the top of the note.
        firstChar = 0;
        redraw();
    }

    protected void paint(Graphics graphics) {
        graphics.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    protected void redraw() {
        int screenWidth, screenHeight;
        int textX = 0;  // column of the next glyph
        int textY = 1;  // top of the current line
        int lastX, color = 0;


        screenWidth = getWidth();
        screenHeight = getHeight();
        bufferGraphics.setColor(255, 255, 255);
        bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
        bufferGraphics.setColor(0, 0, 0);

        for (int i = firstChar; i < note.text.length(); ++i) {
            int ch = note.text.charAt(i);
            if (showMarkup) {
                // With markup shown, '<' starts blue text, and so does '"' in markup mode; colour
                // changes back only after the closing char is drawn below.
                if (ch == '<') color = 1;
                if (ch == '"' && mode == MODE_MARKUP) color = 1;
            }
            // Code points above 255 lose 848 to reach the glyph table's single-byte range, e.g.
            // 0x410 becomes 0xC0.
            if (ch > 255) ch -= 848; // Cyrillic to Windows-1251 code

            // A glyph whose x would pass screenWidth - 4 wraps to column 0 of the next row.
            lastX = 1 + textX * Main.blackGlyphs[0].getWidth();
            // wrap to the next line
            if (lastX > screenWidth - 4) {
                textY = textY + Main.blackGlyphs[0].getHeight();
                lastX = 1;
                textX = 0;
            }

            // A row whose top is within 4 pixels of the bottom is not drawn; its first char index
            // becomes visibleEnd, where the next page starts.
            if (textY > screenHeight | textY + 4 > screenHeight) {
                visibleEnd = i;
                repaint();
                return;
            }

            if (ch > 0xff)
                ch = 32; // unmapped char
            if (ch == '\t')
                ch = 32;

            // Any remaining control char, '\n' included, starts a new row without drawing
            // anything.
            if (ch < 32) {
                // new line
                textX = 0;
                textY = textY + Main.blackGlyphs[0].getHeight();
            } else {
                // print it
                switch (color) {
                    // Glyph arrays start at code 32, so ch - 32 picks the image.
                    case 0:
                        // plain
                        bufferGraphics.drawImage(Main.blackGlyphs[ch - 32], lastX, textY, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 1:
                        // markup
                        bufferGraphics.drawImage(Main.blueGlyphs[ch - 32], lastX, textY, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 2:
                        // keywords
                        bufferGraphics.drawImage(Main.redGlyphs[ch - 32], lastX, textY, Graphics.LEFT | Graphics.TOP);
                        break;
                }

                if (showMarkup) {
                    if (ch == '>') color = 0;
                    // In text mode a '"' turns the following chars red until a '>' resets the
                    // colour to black.
                    if (ch == '"' && mode == MODE_TEXT) color = 2;
                }
                // cursor
                if (i == cursor && mode != MODE_TREE)
                    bufferGraphics.drawRect(lastX, textY, Main.imageWidth - 1, Main.imageHeight - 1);
                ++textX; // next column
            }
        } // of chars
        // Reaching the end means everything fit, so visibleEnd 0 stops forward paging.
        visibleEnd = 0; // text ends before bottom
        repaint();
    }
}
