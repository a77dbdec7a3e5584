// Stand-in for the Siemens phone's com.siemens.mp.color_game.GameCanvas: the phone's copy of the
// MIDP 2.0 game API, handed on to MicroEmulator's javax.microedition.lcdui.game.GameCanvas.
package com.siemens.mp.color_game;

public abstract class GameCanvas extends javax.microedition.lcdui.game.GameCanvas {
    protected GameCanvas(boolean suppressKeyEvents) {
        super(suppressKeyEvents);
    }
}
