// Stand-in for the Siemens phone's speaker, com.siemens.mp.game.Sound: it says on standard output
// what the phone would play.
package com.siemens.mp.game;

public class Sound {
    public static void playTone(int frequency, int duration) {
        System.out.println("Sound: " + frequency + " Hz, " + duration + " ms");
    }
}
