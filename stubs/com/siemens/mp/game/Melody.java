// Stand-in for the Siemens phone's com.siemens.mp.game.Melody: it says on standard output what
// the phone would play, its tempo and notes (note/length).
package com.siemens.mp.game;

public class Melody {
    private final int bpm;
    private final String notes;

    Melody(int bpm, String notes) {
        this.bpm = bpm;
        this.notes = notes;
    }

    public void play() {
        System.out.println("Melody: " + bpm + " bpm," + notes);
    }
}
