package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class AboutForm extends Form implements CommandListener {

    private Image iconImage;

    StringItem versionItem = new StringItem("", "");

    ImageItem iconItem = new ImageItem("", null, 0, "");

    StringItem copyrightItem = new StringItem("", "");

    StringItem descriptionItem = new StringItem("", "");

    public AboutForm() {
        super(Main.localizer.translate("About"));
        try {
            buildForm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildForm() throws Exception {
        setCommandListener(this);
        iconImage = Image.createImage(getClass().getResourceAsStream("/icon.png"));
        addCommand(new Command(Main.localizer.translate("OK"), Command.OK, 1));
        append(versionItem);
        append(iconItem);
        append(copyrightItem);
        append(descriptionItem);
        iconItem.setImage(iconImage);
        iconItem.setLayout(Item.LAYOUT_CENTER);
        copyrightItem.setText("Copyright Sample Dev 2006");
        descriptionItem.setLabel("Description:");
        descriptionItem.setText("Work with files KeyNote 1.x for Windows by Alex Example");
        versionItem.setLabel("JKeyNote ");
        versionItem.setText("Version " + Main.instance.getAppProperty("MIDlet-Version"));
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            Main.display.setCurrent(Main.mainMenu);
            return;
        }
    }
}
