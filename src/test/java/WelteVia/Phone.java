package WelteVia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Starts the MIDlet headless in MicroEmulator, as the phone starts it, and drives its screens the
 * way a user does.
 */
class Phone {
    static Thread midlet;

    static void start() throws Exception {
        midlet = new Thread() {
            public void run() {
                Headless.main(new String[] {"--appclassloader", "system", "WelteVia.WelteVia"});
            }
        };
        midlet.setDaemon(true);
        midlet.start();
        // WelteVia's own fields need the emulated device, so the test waits for it.
        while (DeviceFactory.getDevice() == null) Thread.sleep(25);
    }

    static Displayable current() {
        return WelteVia.display == null ? null : WelteVia.display.getCurrent();
    }

    /** Waits for a screen of the type that is not the one shown before. */
    static <T> T await(Class<T> type, Displayable before) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Displayable d = current();
            if (type.isInstance(d) && d != before) return type.cast(d);
            Thread.sleep(25);
        }
        throw new AssertionError("expected " + type.getSimpleName() + ", shown: " + current());
    }

    /** The title screen is the image screen shown once the main menu has made its loading form. */
    static ImageScreen title() throws InterruptedException {
        for (int i = 0; i < 400 && WelteVia.loadingForm == null; i++) Thread.sleep(25);
        return await(ImageScreen.class, null);
    }

    static List menu() throws InterruptedException {
        title().keyPressed(-4);
        return await(List.class, null);
    }

    /** The level chooser listens to itself, every other screen to the MIDlet. */
    static void command(Command command, Displayable screen) {
        CommandListener listener = screen instanceof CommandListener ? (CommandListener) screen : WelteVia.instance;
        listener.commandAction(command, screen);
    }

    static void select(List list, int index) {
        list.setSelectedIndex(index, true);
        command(List.SELECT_COMMAND, list);
    }

    static void back(Displayable screen) {
        command(WelteVia.backCommand, screen);
    }

    static byte[] settingsRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("Cfg", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }
}
