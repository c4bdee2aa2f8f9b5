package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music: one looped player per track ("music0.wav", "music1.wav", ...). Track 0 plays on the
 * title, track 1 in the game. A track whose player can't be made stays silent.
 */
public final class Sound {
    private static final int TRACK_COUNT = 2;
    private static Player[] players = new Player[TRACK_COUNT];
    private static int loadedCount = 0;
    private static int requested = -1;
    private static int playing = -1;

    // Loads one track per call; true once every track has been tried.
    public static boolean loadNext() {
        if (loadedCount < TRACK_COUNT) {
            try {
                InputStream in = PackedResources.openStream(new StringBuffer().append("music").append(loadedCount).append(".wav").toString());
                Player player = Manager.createPlayer(in, "audio/x-wav");
                player.realize();
                // -1 loops without end.
                player.setLoopCount(-1);
                players[loadedCount] = player;
            } catch (Throwable t) {
                players[loadedCount] = null;
            }
            loadedCount++;
        }
        // Tracks that failed count as tried.
        return loadedCount >= TRACK_COUNT;
    }

    // The track starts on the game thread, at the next update.
    public static void play(int track) {
        stop();
        if (GameCanvas.soundEnabled) {
            // With sound off the request is dropped. Only update starts a player.
            requested = track;
        }
    }

    public static void stop() {
        requested = -1;
        if (playing != -1) {
            try {
                // A stop that throws is ignored, and playing is cleared either way.
                players[playing].stop();
            } catch (Throwable t) {
            }
            playing = -1;
        }
    }

    public static void stopAll() {
        stop();
        for (int i = 0; i < TRACK_COUNT; i++) {
            if (players[i] != null) {
                players[i].close();
                players[i] = null;
            }
        }
        // loadNext then loads every track again.
        loadedCount = 0;
    }

    public static void update() {
        if (requested != -1) {
            int track = requested;
            requested = -1;
            // A track that failed to load is skipped. playing is only set once start returns.
            if (players[track] != null) {
                try {
                    players[track].start();
                    playing = track;
                } catch (Throwable t) {
                }
            }
        }
    }
}
