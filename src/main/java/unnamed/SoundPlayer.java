/*
 * Wraps one MIDP media Player built from a jar resource. load() closes any earlier player first,
 * so an instance holds at most one track. If creating the player fails, the error is reported,
 * player stays null, and setVolume() and play() then do nothing.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one music file from the jar through the host's media player.
 */
public class SoundPlayer {
    public String path;
    Player player;

    public SoundPlayer(String path, String type, boolean loop) {
        this.load(path, type, loop);
    }

    /**
     * Closes the current track and readies the new one; a looping track plays until closed.
     */
    public void load(String path, String type, boolean loop) {
        this.close();
        this.path = path;
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(path), type);
            this.player.realize();
            this.player.prefetch();
            // A loop count of -1 repeats without end; 1 plays once.
            this.player.setLoopCount(loop ? -1 : 1);
        } catch (Exception e1) {
            Util.handleError(e1);
        }
    }

    public void setVolume(int level) {
        if (this.player != null) {
            // A host without volume control returns null here, and the level is then ignored.
            VolumeControl control = (VolumeControl) this.player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(level);
            }
        }
    }

    public void play() {
        try {
            if (this.player != null) {
                this.player.start();
            }
        } catch (Exception e1) {
            Util.handleError(e1);
        }
    }

    public void close() {
        if (this.player != null) {
            this.player.close();
            // Cleared so a later play() or close() skips the closed player.
            this.player = null;
        }
    }
}
