package main;

import app.storage.Localizer;
import app.storage.Settings;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class ConfigForm extends Form implements CommandListener {

    TextField editMaxField = new TextField("", "", 15, TextField.NUMERIC);

    ChoiceGroup optionsGroup = new ChoiceGroup("", Choice.MULTIPLE);
    TextField loginField = new TextField("", "", 15, TextField.PASSWORD);
    TextField alarmNumberField = new TextField("", "", 15, TextField.PHONENUMBER);

    TextField emailField;
    TextField serverField;
    TextField userField;
    TextField passwordField;

    public ConfigForm() {
        super(Main.localizer.translate("Config"));
        try {
            buildForm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildForm() throws Exception {
        setCommandListener(this);
        addCommand(new Command("OK", Command.OK, 1));
        addCommand(new Command(Main.localizer.translate("Cancel"), Command.CANCEL, 1));

        append(optionsGroup);
        append(loginField);
        append(alarmNumberField);
        append(emailField = new TextField(Localizer.localizer.translate("e-mail"), Settings.instance.getString("email", "user@mail.ru"), 30, TextField.EMAILADDR));
        append(serverField = new TextField(Localizer.localizer.translate("Server"), Settings.instance.getString("server", "smtp.mail.ru"), 30, TextField.ANY));
        append(userField = new TextField(Localizer.localizer.translate("User"), Settings.instance.getString("user", "user"), 30, TextField.ANY));
        append(passwordField = new TextField(Localizer.localizer.translate("Password"), Settings.instance.getString("pwd", "123456"), 20, TextField.PASSWORD));
        append(editMaxField);

        optionsGroup.append(Main.localizer.translate("Show Book type"), null);
        optionsGroup.setSelectedIndex(0, Main.settings.getBoolean("B", true));
        optionsGroup.append(Main.localizer.translate("Large font"), null);
        optionsGroup.setSelectedIndex(1, Main.settings.getBoolean("FT", false));
        optionsGroup.append(Main.localizer.translate("Open last file"), null);
        optionsGroup.setSelectedIndex(2, Main.settings.getBoolean("LF", true));
        
        optionsGroup.append(Localizer.localizer.translate("SMTP Authentication"), null);
        optionsGroup.setSelectedIndex(3, Main.settings.getBoolean("auth", true));

        optionsGroup.append(Localizer.localizer.translate("Use localization"), null);
        optionsGroup.setSelectedIndex(4, Main.settings.getBoolean("locale", true));
        
        loginField.setLabel(Main.localizer.translate("Login"));
        loginField.setString(Main.settings.getString("Init", ""));

        alarmNumberField.setLabel(Main.localizer.translate("Alarm number"));
        alarmNumberField.setString(Main.settings.getString("AN", ""));

        editMaxField.setLabel(Main.localizer.translate("Edit Max length"));
        editMaxField.setString(Integer.toString(Main.settings.getInt("EditMax", 450)));
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.CANCEL) {
            Main.display.setCurrent(Main.mainMenu);
            return;
        }
        if (command.getCommandType() == Command.OK) {
            try {
                Main.settings.putInt("EditMax", Integer.parseInt(editMaxField.getString()));
            } catch (NumberFormatException e) {
            }
            Main.settings.putString("Init", loginField.getString());
            Main.settings.putString("AN", alarmNumberField.getString());
            Main.display.setCurrent(Main.mainMenu);

            boolean[] booleans = new boolean[5];
            optionsGroup.getSelectedFlags(booleans);
            Main.settings.putBoolean("B", booleans[0]);
            Main.settings.putBoolean("FT", booleans[1]);
            Main.instance.loadFont(booleans[1]);
            Main.settings.putBoolean("LF", booleans[2]);
            
            Settings.instance.putBoolean("auth", booleans[3]);
            Settings.instance.putBoolean("locale", booleans[4]);
            Settings.instance.putString("email", emailField.getString());
            Settings.instance.putString("server", serverField.getString());
            Settings.instance.putString("user", userField.getString());
            Settings.instance.putString("pwd", passwordField.getString());
            
            Main.mainMenu.showBookList();
            return;
        }
    }
}
