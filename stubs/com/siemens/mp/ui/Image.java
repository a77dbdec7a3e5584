// Stand-in for the Siemens phone's com.siemens.mp.ui.Image: builds a MIDP image from the phone's
// packed pixel data and hands it on to javax.microedition.lcdui.Image.createRGBImage.
package com.siemens.mp.ui;

public class Image {
    /**
     * Only type 5, COLOR_BMP_8BIT, is read: one byte a pixel, the top 3 bits red, the next 3
     * green, the low 2 blue; the byte 0xC0 is transparent.
     */
    public static javax.microedition.lcdui.Image createRGBImage(byte[] data, int width, int height, int type) {
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            int b = data[i] & 0xFF;
            if (b != 0xC0)
                argb[i] = 0xFF000000 | ((b >> 5) * 255 / 7) << 16 | ((b >> 2 & 7) * 255 / 7) << 8 | (b & 3) * 255 / 3;
        }
        return javax.microedition.lcdui.Image.createRGBImage(argb, width, height, true);
    }
}
