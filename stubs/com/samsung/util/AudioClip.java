/*
 * Stand-in for the device's sound API (a Samsung class that no registry serves), with the members
 * BasketballCanvas calls. It hands the clip on to the MMAPI player of the host.
 */
package com.samsung.util;

import java.io.IOException;
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class AudioClip {

    private final Player player;

    /** Loads the clip at the resource path; the type is taken from the file name. */
    public AudioClip(int type, String path) throws IOException, MediaException {
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path + " could not be found");
        }
        player = Manager.createPlayer(in, path.endsWith(".wav") ? "audio/x-wav" : "audio/midi");
        if (player == null) {
            throw new MediaException("no player for " + path);
        }
        player.realize();
    }

    public static boolean isSupported() {
        return Manager.getSupportedContentTypes(null).length > 0;
    }

    /** Plays the clip loop times at volume 0..5. */
    public void play(int loop, int volume) {
        try {
            player.setLoopCount(loop > 0 ? loop : 1);
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(volume * 20);
            }
            player.start();
        } catch (MediaException e) {
            System.out.println("AudioClip.play: " + e);
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (MediaException e) {
            System.out.println("AudioClip.stop: " + e);
        }
    }
}
