/*
 * An e-mail entry form that can fill its text field from the phone book. The Lookup command turns
 * phone-book records into "name <number>" strings and shows them in a ChoiceList that reports back
 * to this form. onListResult then copies the chosen string into the field. The field starts from
 * the saved "last_email" setting, and every other command is passed on to BaseForm.
 */
package app.storage;

import com.motorola.phonebook.PhoneBookRecord;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import app.ui.BaseForm;
import app.ui.TextResultListener;

public class EmailForm extends BaseForm implements ListResultListener {

    Command lookupCommand;

    public EmailForm(Display display, TextResultListener listener) {
        // Request code 99 identifies this form to its listener. The initial text is the stored
        // "last_email" value, or null when none was saved.
        super(99, display, listener, Localizer.localizer.translate("Enter e-mail"), Settings.instance.getString("last_email", null), FLAG_CANCEL, true);
        addCommand(lookupCommand = new Command(Localizer.localizer.translate("Lookup"), Command.ITEM, 1));
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == lookupCommand) {
            String[] entries = getPhonebookEntries();
            // A null list means no matching record or a failed read, so nothing is shown and the
            // form stays as it was.
            if (entries != null) new ChoiceList(0, display, this, Localizer.localizer.translate("Phonebook lookup"), entries, null, 0);
        } else {
            super.commandAction(command, displayable);
        }
    }

    public String[] getPhonebookEntries() {
        Vector entries = new Vector();
        String[] result = null;
        try {
            PhoneBookRecord record = new PhoneBookRecord();
            int total = PhoneBookRecord.getNumberRecords(0);
            int free = PhoneBookRecord.getAvailableRecords(0);
            // Used slots are total minus free, and the loop reads indices 1..count; for example,
            // 50 slots with 47 free reads records 1, 2 and 3.
            int count = total - free;
            if (count == 0) return null;
            for (int i = 1; i <= count; i++) {
                record.getRecord(i, 0);
                if (record.type == 6) {
                    entries.addElement(record.name + " <" + record.telNo + ">");
                }
            }
        } catch (Exception ignored) {
        }
        // An exception ends the scan early but keeps the entries already gathered. The result is
        // null rather than an empty array when nothing matched.
        if (entries.size() > 0) {
            result = new String[entries.size()];
            for (int i = 0; i < entries.size(); i++) {
                result[i] = (String) entries.elementAt(i);
            }
        }
        return result;
    }

    public void onListResult(int requestCode, int action, int index, String value) {
        switch (action) {
            case ChoiceList.SELECT_ACTION: {
                // Only a selection changes the field; any other action leaves it untouched.
                textField.setString(value);
                break;
            }
        }
    }
}
