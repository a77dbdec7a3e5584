/*
 * Starts the MIDlet, opens the main menu from the title screen, and checks the menu's six entries
 * in order and the default settings stored at start-up.
 */
package WelteVia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {
    @Test
    public void startReachesTitleScreenAndItsMenu() throws Exception {
        Phone.start();
        List menu = Phone.menu();
        String[] entries = {"Pokračuj ve hře", "Výběr úrovně", "Nápověda", "O programu", "Nastavení", "Konec"};
        assertEquals(entries.length, menu.size());
        for (int i = 0; i < entries.length; i++) assertEquals(entries[i], menu.getString(i));
        // The defaults were written back to Cfg at the start.
        assertArrayEquals(new byte[] {1, 1, 1, 0, 0}, Phone.settingsRecord());
    }
}
