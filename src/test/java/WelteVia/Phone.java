/*
 * The helpers share one background MIDlet thread. Waits poll the current screen every 25 ms for up
 * to 400 tries, about 10 s, before failing. Commands are delivered by calling commandAction on the
 * screen's listener directly.
 */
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
    static ImageScreen splash;

    static void start() throws Exception {
        midlet = new Thread() {
            public void run() {
                Headless.main(new String[] {"--appclassloader", "system", "WelteVia.WelteVia"});
            }
        };
        // A daemon thread, so the JVM can exit after the tests even though the MIDlet's menu loop
        // keeps running.
        midlet.setDaemon(true);
        midlet.start();
        // WelteVia's own fields need the emulated device, so the test waits for it.
        while (DeviceFactory.getDevice() == null) Thread.sleep(25);
        // The first image screen is the splash; title() later excludes it.
        splash = await(ImageScreen.class);
    }

    static Displayable current() {
        // display is null until the MIDlet constructor has run.
        return WelteVia.display == null ? null : WelteVia.display.getCurrent();
    }

    /** Waits for a screen of the type that is none of those shown before. */
    static <T> T await(Class<T> type, Displayable... before) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Displayable d = current();
            // The before list lets a caller wait for a new screen of a type that is already
            // showing.
            if (type.isInstance(d) && !java.util.Arrays.asList(before).contains(d)) return type.cast(d);
            Thread.sleep(25);
        }
        throw new AssertionError("expected " + type.getSimpleName() + ", shown: " + current());
    }

    /** The title screen is the image screen shown after the splash (outside a game). */
    static ImageScreen title() throws InterruptedException {
        return await(ImageScreen.class, splash);
    }

    /** Presses -4 on the title screen until the menu opens: the title can show before it waits. */
    static List menu() throws InterruptedException {
        ImageScreen title = title();
        for (int i = 0; i < 400 && current() == title; i++) {
            title.keyPressed(-4);
            Thread.sleep(25);
        }
        return await(List.class);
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

    /**
     * Reads record ID 1 of Cfg, the five-byte settings record that saveSettings writes.
     */
    static byte[] settingsRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("Cfg", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }
}
