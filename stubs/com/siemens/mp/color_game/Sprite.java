// Stand-in for the Siemens phone's com.siemens.mp.color_game.Sprite, handed on to MicroEmulator's
// javax.microedition.lcdui.game.Sprite.
package com.siemens.mp.color_game;

import javax.microedition.lcdui.Image;

public class Sprite extends javax.microedition.lcdui.game.Sprite {
    public Sprite(Image image) {
        super(image);
    }

    public Sprite(Image image, int frameWidth, int frameHeight) {
        super(image, frameWidth, frameHeight);
    }
}
