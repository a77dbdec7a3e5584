/*
 * Offers the levels from the first up to the highest reached and blocks until the user picks one
 * or leaves. chooseLevel builds the list and polls the static selectedCommand, which commandAction
 * sets from the event thread.
 */
package WelteVia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class LevelChooser extends List implements CommandListener {
    public LevelChooser() {
        super("Výběr úrovně:", List.IMPLICIT);
    }

    static Command selectedCommand = null;

    public void commandAction(Command cmd, Displayable dsp) {
        selectedCommand = cmd;
    }

    public static int chooseLevel() {
        try {
            LevelChooser chooser = new LevelChooser();

            selectedCommand = null;

            // Entries 0 to WelteVia.level are shown numbered from 1.
            for (int i = 0; i <= WelteVia.level; i++)
                chooser.append("Úroveň " + (i + 1), null);

            chooser.addCommand(WelteVia.backCommand);
            chooser.setCommandListener(chooser);
            WelteVia.display.setCurrent(chooser);

            while (selectedCommand == null) {
                Thread.yield();
                Thread.sleep(100);
            }

            // An implicit list reports a pick as List.SELECT_COMMAND, so its index is returned;
            // the back command or any exception gives -1.
            if (selectedCommand == List.SELECT_COMMAND)
                return chooser.getSelectedIndex();
        }
        catch (Exception ex) {
        }

        return -1;
    }
}
