// Stand-in for the Siemens phone's vibrator, com.siemens.mp.game.Vibrator: it says on standard
// output what the phone would do.
package com.siemens.mp.game;

public class Vibrator {
    public static void triggerVibrator(int duration) {
        System.out.println("Vibrator: " + duration + " ms");
    }
}
