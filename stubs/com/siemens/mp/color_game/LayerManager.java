// Stand-in for the Siemens phone's com.siemens.mp.color_game.LayerManager, handed on to
// MicroEmulator's javax.microedition.lcdui.game.LayerManager.
package com.siemens.mp.color_game;

public class LayerManager extends javax.microedition.lcdui.game.LayerManager {
}
