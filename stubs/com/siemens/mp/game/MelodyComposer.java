// Stand-in for the Siemens phone's com.siemens.mp.game.MelodyComposer: collects the notes of a
// melody for the stand-in Melody.
package com.siemens.mp.game;

public class MelodyComposer {
    private int bpm;
    private final StringBuffer notes = new StringBuffer();

    public void setBPM(int bpm) {
        this.bpm = bpm;
    }

    public void appendNote(int note, int length) {
        notes.append(' ').append(note).append('/').append(length);
    }

    public Melody getMelody() {
        return new Melody(bpm, notes.toString());
    }
}
