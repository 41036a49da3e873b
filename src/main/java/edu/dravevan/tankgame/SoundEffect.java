/*
 * Keeps one preloaded audio clip per sound effect and replays it from its first frame at the gain
 * of the shared static volume level. init() must run before play(). play() returns silently while
 * an effect's clip is null, and a clip that failed to load stays null, so that effect stays silent
 * for the rest of the run.
 */
package edu.dravevan.tankgame;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import java.io.BufferedInputStream;

/**
 * The game's sound effects, each loaded once by init() and played from its start by play().
 */
public enum SoundEffect {
    TANKDEATH("tankdeath.wav"),
    EXPLODE("explode.wav"),
    EXPLODE2("explode2.wav"),
    PLAYERLIFE1("playerlife1.wav"),
    PLAYERLIFE2("playerlife2.wav");

    /**
     * Each level's gain in decibels; MUTE plays nothing.
     */
    public enum Volume {
        /**
         * MUTE carries gain 0, the same as HIGH. play() returns on MUTE before any gain is read,
         * so MUTE's number is never applied.
         */
        MUTE(0), LOW(-20), MEDIUM(-10), HIGH(0);

        private final float gain;

        Volume(float gain) {
            this.gain = gain;
        }
    }

    /**
     * Shared by every effect and read on each play(), so a change applies from the next play
     * onward.
     */
    public static Volume volume = Volume.MEDIUM;

    private final String soundFile;
    private Clip clip;

    SoundEffect(String soundFile) {
        this.soundFile = soundFile;
    }

    /**
     * Loads every sound file. Without a sound device the game runs silent.
     */
    public static void init() {
        for (SoundEffect soundEffect : values()) {
            try {
                Clip clip = AudioSystem.getClip();
                clip.open(AudioSystem.getAudioInputStream(new BufferedInputStream(
                        SoundEffect.class.getResourceAsStream("/sounds/" + soundEffect.soundFile))));
                // The clip is stored only after open succeeds, so a failed load leaves this
                // effect's clip null.
                soundEffect.clip = clip;
            } catch (Exception exception) {
                System.err.println("No sound for " + soundEffect.soundFile + ": " + exception);
            }
        }
    }

    public void play() {
        if (volume == Volume.MUTE || clip == null) {
            return;
        }
        if (clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
            FloatControl gainControl = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
            // The level's gain is clamped into the control's own range. For example, LOW's -20
            // stays -20 on a control whose minimum is -80, but becomes -10 on one whose minimum is
            // -10.
            gainControl.setValue(Math.max(gainControl.getMinimum(), Math.min(gainControl.getMaximum(), volume.gain)));
        }
        // Stopping and rewinding first makes a sound that is still playing restart from its
        // beginning.
        clip.stop();
        clip.setFramePosition(0);
        clip.start();
    }
}
