/*
 * Plays the level through Phone: each test reaches play with newGame, then holds or taps keys and
 * polls the game's static fields until they take expected values. Some tests write fields such as
 * nextWave, viewX, score or currentCheckpoint directly, or type cheat codes, to reach a state
 * without playing to it. A key held with Phone.down stays pressed until the test calls Phone.up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelTest {
    private static final String JAD = "src/main/game.jad";

    /**
     * The first soft left opens the play menu (screen 4) and the second takes its first entry;
     * gameState 5 is the value the other tests also wait for when play resumes.
     */
    private static void newGame() throws Exception {
        Phone.toMainMenu(JAD);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(4);
        Phone.press(Phone.SOFT_LEFT);
        Phone.await("GameCanvas", "gameState", 5);
    }

    @Test
    public void newGameFireKillsAWaveAndWhatReachesThePlayerHurts() throws Exception {
        newGame();
        assertEquals(1, Phone.getInt("GameCanvas", "currentRound"));
        // This is the gauge before any hit. It must be unchanged after a wave is shot with fire
        // held, and it must fall once a wave is let through.
        int full = Phone.getInt("LevelScene", "gauge");
        Phone.down(Phone.FIRE);
        // Right is held only until group 0 starts. With fire still held, the counter falling back
        // to -1 and a score above zero show the wave was shot.
        Phone.down(Phone.RIGHT);
        Phone.await("LevelScene", "spawnGroupActive", 0);
        Phone.up(Phone.RIGHT);
        Phone.await("LevelScene", "spawnGroupActive", -1);
        Phone.up(Phone.FIRE);
        assertTrue(Phone.getInt("LevelScene", "score") > 0);
        assertEquals(full, Phone.getInt("LevelScene", "gauge"));

        // Group 1 is met with fire released, so awaitBelow waits up to 20 s for the gauge to drop.
        Phone.down(Phone.RIGHT);
        Phone.await("LevelScene", "spawnGroupActive", 1);
        Phone.up(Phone.RIGHT);
        Phone.awaitBelow("LevelScene", "gauge", full);
    }

    // Fire held, right pressed between the waves, standing while each comes in, then the last fight.
    private static void playToTheLastFight() throws Exception {
        Phone.down(Phone.FIRE);
        // For groups 0, 1 and 2, right is held until that group starts and is released while it is
        // fought. Fire is still held on return, so callers release it.
        for (int wave = 0; wave < 3; wave++) {
            Phone.down(Phone.RIGHT);
            Phone.await("LevelScene", "spawnGroupActive", wave);
            Phone.up(Phone.RIGHT);
            Phone.await("LevelScene", "spawnGroupActive", -1);
        }
        Phone.down(Phone.RIGHT);
        // 600 << 12 is 2457600. Because await needs viewX to equal it exactly, the walk must stop
        // on that value.
        Phone.await("LevelScene", "viewX", 600 << 12);
        Phone.up(Phone.RIGHT);
    }

    @Test
    public void roundsClearedUpToTheEndingAndTheNameEntry() throws Exception {
        newGame();
        playToTheLastFight();
        Phone.await("LevelScene", "sceneState", 1);
        Phone.up(Phone.FIRE);
        int score = Phone.getInt("LevelScene", "score");
        Phone.await("GameCanvas", "currentRound", 2);
        Phone.await("GameCanvas", "gameState", 5);
        assertEquals(score, Phone.getInt("LevelScene", "score"));
        // A cheat then brings screen 16, whose soft left opens the name entry (screen 9). There
        // one tap of 2 gives "a", and the next soft left shows the table (screen 11) with this
        // score and name first.
        Phone.cheat("946");
        Phone.awaitScreen(16);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(9);
        Phone.type("2");
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(11);
        assertEquals(score, ((int[]) Phone.get("GameCanvas", "highScores"))[0]);
        assertEquals("a", ((String[]) Phone.get("GameCanvas", "highScoreNames"))[0]);
    }

    @Test
    public void aLastFightGoneUnbeatenComesAgain() throws Exception {
        newGame();
        // Straight to the round's end, where the last fight comes in; then it is gone past the view.
        Phone.set("LevelScene", "nextWave", Integer.valueOf(3));
        Phone.set("LevelScene", "viewX", Integer.valueOf(600 << 12));
        // Phone.get returns the game's own enemyX array, so writing its first element to 0 changes
        // that enemy's x inside the running game.
        Phone.await("LevelScene", "bossLock", 0);
        ((int[]) Phone.get("LevelScene", "enemyX"))[0] = 0;
        Phone.down(Phone.FIRE);
        Phone.await("LevelScene", "sceneState", 1);
        Phone.up(Phone.FIRE);
    }

    @Test
    public void deathSpendsACheckpointAndGameOverEndsTheContinues() throws Exception {
        newGame();
        Phone.set("LevelScene", "score", Integer.valueOf(300));
        Phone.cheat("5455");
        Phone.awaitScreen(3);
        // After the cheat, currentCheckpoint is 4 and the play menu lists 3 entries. Its second
        // entry returns to play with the score kept.
        assertEquals(4, Phone.getInt("GameCanvas", "currentCheckpoint"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(4);
        assertEquals(3, Phone.getInt("Hud", "itemCount"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.await("GameCanvas", "gameState", 5);
        assertEquals(300, Phone.getInt("LevelScene", "score"));

        // With no checkpoint left, the same cheat brings screen 17 first, and the play menu
        // afterwards lists one entry fewer.
        Phone.set("GameCanvas", "currentCheckpoint", Integer.valueOf(0));
        Phone.cheat("5455");
        Phone.awaitScreen(17);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(3);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(4);
        assertEquals(2, Phone.getInt("Hud", "itemCount"));
    }

    @Test
    public void roundListReplaysARoundAndComesBack() throws Exception {
        Phone.toMainMenu(JAD);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(4);
        Phone.cheat("6736");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(10);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.await("GameCanvas", "gameState", 5);
        assertEquals(2, Phone.getInt("GameCanvas", "currentRound"));
        Phone.cheat("6398");
        Phone.awaitScreen(10);
        Phone.await("GameCanvas", "gameState", 3);
    }

    @Test
    public void pauseByTheSoftKeyAndByAnInterruption() throws Exception {
        newGame();
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(1);
        Phone.press(Phone.SOFT_LEFT);
        Phone.await("GameCanvas", "gameState", 5);

        // An interruption during play sets gameState 3. showNotify then brings the pause screen 1
        // instead of resuming, so play waits for soft left.
        Phone.notifyScreen("hideNotify");
        Phone.await("GameCanvas", "gameState", 3);
        Phone.notifyScreen("showNotify");
        Phone.awaitScreen(1);
        Phone.press(Phone.SOFT_LEFT);
        Phone.await("GameCanvas", "gameState", 5);

        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(1);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(21);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(3);

        // A new game over a saved one asks first; an interruption while loading pauses it.
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(4);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(8);
        Phone.press(Phone.SOFT_LEFT);
        // hideNotify while gameState is 4 moves it to 11. The half second after showNotify checks
        // that showNotify alone does not leave 11.
        Phone.await("GameCanvas", "gameState", 4);
        Phone.notifyScreen("hideNotify");
        Phone.await("GameCanvas", "gameState", 11);
        Phone.notifyScreen("showNotify");
        Thread.sleep(500);
        assertEquals(11, Phone.getInt("GameCanvas", "gameState"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.await("GameCanvas", "gameState", 5);
    }
}
