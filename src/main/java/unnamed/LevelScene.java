package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The level that GameCanvas loads, runs, draws and leaves.
 */
public final class LevelScene {
    public static int sceneState = 0;
    public static int tickIndex;
    public static boolean ready;
    public static boolean waiting;
    public static int score;
    public static int savedScore;
    public static int bossLock;
    public static int spawnGroupActive = -1;
    public static int weapon;
    public static int ammo;

    public static void handleStateChange() {
    }

    public static void restartLevel() {
    }

    public static void resetLevel() {
    }

    public static void releaseResources() {
    }

    public static void update() {
    }

    public static void render(Graphics g) {
    }

    public static void startStageClear() {
    }

    public static void reduceGauge(int amount) {
    }

    public static void resetAmmo() {
    }

    public static void setupViewport() {
    }

    public static void setupFollowY() {
    }

    public static void setupGroundOffset() {
    }

    public static void initHud() {
    }
}
