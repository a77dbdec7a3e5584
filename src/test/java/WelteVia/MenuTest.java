/*
 * Drives the main menu of one started MIDlet: Back to the title, the level chooser, Help and
 * About, Settings and Exit. The tests run in name order and share the MIDlet's state, so the
 * settings test still sees the defaults and Exit must come last.
 */
package WelteVia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's choices, in one started MIDlet; exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void test1BackOnMainMenuReturnsToTitle() throws Exception {
        ImageScreen title = Phone.title();
        List menu = Phone.menu();
        Phone.back(menu);
        // The same title object comes back because menuScreen is created once and reused.
        assertSame(title, Phone.await(ImageScreen.class, menu));
    }

    @Test
    public void test2LevelChoiceListsLevelsReachedPlusOne() throws Exception {
        WelteVia.level = 3;
        Phone.select(Phone.menu(), 1);
        LevelChooser chooser = Phone.await(LevelChooser.class);
        // With level 3 reached, the chooser offers one more than that, so four entries.
        assertEquals(4, chooser.size());
        assertEquals("Úroveň 1", chooser.getString(0));
        assertEquals("Úroveň 4", chooser.getString(3));
        Phone.back(chooser);
        Phone.await(ImageScreen.class, chooser);

        Phone.select(Phone.menu(), 1);
        Phone.select(Phone.await(LevelChooser.class), 2);
        ShiftGameCanvas game = Phone.await(ShiftGameCanvas.class);
        assertEquals(2, game.level);
        // -4 opens the pause list, and its item 3 leaves the game.
        game.keyPressed(-4);
        Phone.select(Phone.await(List.class), 3);
        Phone.title();
    }

    @Test
    public void test3HelpAndAboutReturnToTheList() throws Exception {
        List menu = Phone.menu();
        Phone.select(menu, 2);
        // loadingForm is also a Form, so it is excluded to catch the help form itself.
        Form help = Phone.await(Form.class, WelteVia.loadingForm);
        assertEquals("Nápověda:", help.getTitle());
        assertEquals(2, help.size());
        Phone.back(help);

        menu = Phone.await(List.class, menu);
        Phone.select(menu, 3);
        Form about = Phone.await(Form.class, WelteVia.loadingForm, help);
        assertEquals("O programu:", about.getTitle());
        assertEquals(3, about.size());
        Phone.back(about);

        Phone.back(Phone.await(List.class, menu));
        Phone.title();
    }

    @Test
    public void test4SettingsApplyAreSavedAndReadBack() throws Exception {
        List menu = Phone.menu();
        Phone.select(menu, 4);
        List settings = Phone.await(List.class, menu);
        boolean[] flags = new boolean[3];
        settings.getSelectedFlags(flags);
        // All three start ticked because no earlier test changed the defaults.
        assertArrayEquals(new boolean[] {true, true, true}, flags);
        settings.setSelectedFlags(new boolean[] {false, true, false});
        Phone.back(settings);
        // The first Back closes settings, the second closes the main list.
        Phone.back(Phone.await(List.class, settings));
        Phone.title();
        assertFalse(WelteVia.soundEnabled);
        assertTrue(WelteVia.lightEnabled);
        assertFalse(WelteVia.vibrationEnabled);
        // saveSettings ran after the settings screen closed, so the record already holds the new
        // flags.
        assertArrayEquals(new byte[] {0, 1, 0, WelteVia.level, 0}, Phone.settingsRecord());

        WelteVia.soundEnabled = WelteVia.vibrationEnabled = true;
        // loadSettings must bring back the stored false values over the ones set in memory.
        WelteVia.loadSettings();
        assertFalse(WelteVia.soundEnabled);
        assertFalse(WelteVia.vibrationEnabled);

        // A stored level above 15 is capped.
        RecordStore store = RecordStore.openRecordStore("Cfg", false);
        store.setRecord(1, new byte[] {1, 1, 1, 20, 0}, 0, 5);
        store.closeRecordStore();
        WelteVia.loadSettings();
        assertEquals(15, WelteVia.level);
    }

    @Test
    public void test5ExitEndsTheMidlet() throws Exception {
        Phone.select(Phone.menu(), 5);
        Phone.midlet.join(5000);
        assertFalse(Phone.midlet.isAlive());
    }
}
