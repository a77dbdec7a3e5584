/*
 * Shows one full-screen picture and blocks the calling thread until a key press, the shared
 * command flag or a timeout ends the wait. The constructor loads the picture, keyPressed records
 * input on the event thread, and waitKeyOrTimeout polls those fields every 100 ms.
 */
package WelteVia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ImageScreen extends Canvas {
    Image image;
    int lastKey;

    /**
     * Index 0, 1 or 2 selects a picture by its offset; any other index, or a failed load, leaves
     * image null.
     */
    public ImageScreen(int index) {
        try {
            if (index == 0)
                image = WelteVia.readResourceImage(8080, 0, 101, 80);
            if (index == 1)
                image = WelteVia.readResourceImage(8080, 16160, 101, 80);
            if (index == 2)
                image = WelteVia.readResourceImage(8080, 8080, 101, 80);
        }
        catch (Exception ex) {
        }
    }

    public void paint(Graphics g) {
        g.drawImage(image, 0, 0, 0);
    }

    protected void keyPressed(int keyCode) {
        lastKey = keyCode;
        if (keyCode == -4) WelteVia.commandReceived = true;
    }

    public void waitKeyOrTimeout(int ms) {
        try {
            lastKey = 0;

            WelteVia.commandReceived = false;
            WelteVia.display.setCurrent(this);

            // With ms of zero or less there is no deadline; otherwise the deadline is checked
            // after each sleep, so the wait can run up to about 100 ms past it.
            if (ms > 0) {
                long t = System.currentTimeMillis() + ms;
                while (true) {
                    if (lastKey != 0 || WelteVia.commandReceived) break;
                    Thread.yield();
                    Thread.sleep(100);
                    if (System.currentTimeMillis() > t) break;
                }
            } else {
                while (lastKey == 0 && !WelteVia.commandReceived) {
                    Thread.yield();
                    Thread.sleep(100);
                }
            }
        }
        catch (Exception ex) {
        }
    }
}
