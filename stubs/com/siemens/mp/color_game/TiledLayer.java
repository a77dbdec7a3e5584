// Stand-in for the Siemens phone's com.siemens.mp.color_game.TiledLayer, handed on to
// MicroEmulator's javax.microedition.lcdui.game.TiledLayer.
package com.siemens.mp.color_game;

import javax.microedition.lcdui.Image;

public class TiledLayer extends javax.microedition.lcdui.game.TiledLayer {
    public TiledLayer(int columns, int rows, Image image, int tileWidth, int tileHeight) {
        super(columns, rows, image, tileWidth, tileHeight);
    }
}
