/*
 * Runs the game's canvas and frame loop. initGame reads the MIDlet's application properties, seeds
 * the high-score table, loads the key map, font and stored record, builds the Hud and makes the
 * canvas current. showNotify calls resumeGame, which starts a thread running run: a loop that
 * paces frames to about 100 ms, applies key events queued by keyPressed and keyReleased, updates
 * timers and advances a state machine in gameState (splash images, Hud menus, level loading, play
 * through LevelScene, unloading) until paused is set. paint draws the current state with the
 * bitmap font and the string table loaded by loadLanguage. Nearly all state is static and shared
 * by the UI thread, the game thread, Hud and LevelScene, and progress is kept in one record of a
 * record store through saveSaveData and loadSaveData.
 */
package unnamed;

import com.iplay.ms3.MetalSlug3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Apart from lastPhaseMillis every field is static, so any class or thread reaches the same game
 * state without going through an instance.
 */
public final class GameCanvas extends GameScreen implements Runnable, CommandListener {
    /**
     * Cleared by advanceState when the loop ends, so the next resumeGame finds null and starts a
     * fresh thread; resumeGame never starts another while this is set.
     */
    public static Thread gameThread;
    /**
     * Set inside the loop of run and cleared when the loop exits; a run that starts while it is
     * true returns at once instead of driving a second loop.
     */
    private static boolean started = false;
    public static boolean splashActive = true;
    public static boolean paused = false;
    public static MetalSlug3 midlet;
    public static Hud hud;
    private static LevelScene levelScene;
    /**
     * Selects both the per-frame logic in run and the drawing in paint: 0 to 2 are splash screens,
     * 3 the Hud menus, 4 level loading, 5 play, 6 the hand-off into loading, 12 unloading back to
     * the menu, and 11 and 13 prompts that hold loading or unloading until key action 6 continues
     * it.
     */
    public static int gameState;
    /**
     * Recomputed at the start of every frame in run from the milliseconds since the previous
     * frame, together with timeScale and smoothedStep.
     */
    public static int frameSteps = 0;
    public static int timeScale = 0;
    public static int smoothedStep = 0;
    /**
     * Time of the last play frame; state 5 compares it with the clock to spot a gap long enough to
     * count as an interruption.
     */
    public static long lastTickMillis = 0L;
    public static boolean soundEnabled = false;
    /**
     * Decimal digits typed with the digit actions build up here in onKeyDown; handleCheat compares
     * it each frame against its known codes and resets it to 0 on a match.
     */
    private static int cheatCode;
    public static String appVersion = "0.0.0";
    public static String appName = "Unknown";
    public static boolean deployed = false;
    public static String catalogUrl = null;
    public static int operatorCommunity = -1;
    public static final int COMMUNITY_CNG = 1;
    public static final int COMMUNITY_IPC = 2;
    public static String language;
    public static int stateFrames;
    public static long elapsedMillis;
    public static long lastFrameMillis;
    /**
     * Frames per second times ten, so one decimal can be shown without floating point; recomputed
     * every tenth frame in run and drawn by paint when debugFlags[0] is set.
     */
    private static int fpsTimes10;
    private static int fpsSampleCount;
    private static long fpsSampleStart;
    public static int phase;
    public static int hold;
    public static int tickIndex;
    public static boolean completedFirst = false;
    /**
     * Used as an index into GameData.baseCosts for the starting checkpoint; initGame starts it at
     * 1 and advanceRound raises it to 2 after the last round is finished on 1.
     */
    public static int difficulty;
    public static boolean fromContinue;
    public static boolean freshStart = true;
    public static boolean quitRequested = false;
    public static int currentRound = 1;
    public static int currentScore = 0;
    public static int currentCheckpoint = -1;
    /**
     * Percentage drawn by drawProgressBar; the startup sequence ends by setting it to 101, which
     * paint treats as the signal to stop drawing the bar.
     */
    public static int loadProgress;
    /**
     * loadStep counts the steps of loading (state 4) and unloading (state 12); loadSubStep counts
     * frames 0 to 2 between loading steps.
     */
    public static int loadStep;
    public static int loadSubStep;
    /**
     * Next step of loadStartupStep; it stays at 2 while sound resources are still loading.
     */
    private static int startupPhase;
    private static Image splashImage;
    public static Image goImage;
    public static BitmapFont hudFont;
    private static BitmapFont font;
    private static boolean fontLoaded = false;
    public static int fontHeight;
    /**
     * The string table: stringData holds the UTF-8 bytes of every entry back to back, and entry n
     * spans stringLengths[n] bytes from stringOffsets[n]; getString decodes one entry.
     */
    private static byte[] stringData = null;
    private static short[] stringOffsets = null;
    private static short[] stringLengths = null;
    private static boolean stringsLoaded = false;
    private static int stringCount;
    /**
     * 0 means no language has been stored yet, 1 to 5 pick the string file in loadLanguage; the
     * value is saved as the first byte of the record.
     */
    public static int languageId = -1;
    /**
     * Latched by saveSaveData after a failed write; from then on every save returns false without
     * touching the record store.
     */
    public static boolean saveFailed = false;
    /**
     * Five scores kept in descending order with the names at matching indexes; addHighScore keeps
     * the order and saveSaveData stores all ten values.
     */
    public static int[] highScores;
    public static String[] highScoreNames;
    /**
     * The last stored progress; currentRound, currentScore and currentCheckpoint hold the progress
     * of the game being played and are copied here by saveProgress.
     */
    public static int savedCheckpoint = -1;
    public static int savedRound = 1;
    public static int savedScore = 0;
    /**
     * Highest round reached, raised by advanceRound and capped at 5.
     */
    public static int maxRound = 1;
    public static byte tempByte;
    public static boolean destroyed = false;
    public static byte pauseDepth = 0;
    /**
     * Bar geometry from computeLayout: the outline rectangle (bar fields) and the fill area (fill
     * fields) centred inside it; barTop is the bar's resting y, which the loading screens shift by
     * an offset.
     */
    private static int barLeft;
    public static int barTop;
    private static int barWidth;
    private static int barHeight;
    private static int fillLeft;
    private static int fillTop;
    private static int fillWidth;
    private static int fillHeight;
    /**
     * Millisecond timers updated once per frame in run: slots 0 to 4 count down and stop at 0,
     * slot 5 counts up during play while LevelScene.sceneState is 0, slot 6 always counts up, and
     * slot 7 counts up only when isCommunityEnabled is true.
     */
    public static int[] timers = new int[8];
    public long lastPhaseMillis = 0L;
    public static boolean restartRequested = false;
    /**
     * Thirteen switches; paint shows the frame rate when slot 0 is set and memory figures when
     * slot 6 is set, and handleCheat flips several of them.
     */
    public static boolean[] debugFlags = new boolean[13];
    public static boolean pendingResume = false;
    /**
     * Pairs of bytes read from keys.txt, key code then action; one key code may appear in several
     * pairs.
     */
    private static byte[] keyMap;
    private static int keyMapLength;
    /**
     * Ring buffer of 16 key events filled by keyPressed and keyReleased on the UI thread and
     * drained by run; queueHead is the oldest unread slot, queueTail the next slot to write, and
     * the buffer is empty when they are equal.
     */
    public static short[] keyQueue = new short[16];
    public static boolean[] keyQueueDown = new boolean[16];
    public static int queueTail = 0;
    public static int queueHead = 0;
    /**
     * Per-action key state indexed by action number: 3 while held, 2 after release until the start
     * of the next frame, 0 when idle or consumed; its size is the number of lines in keys.txt plus
     * one.
     */
    private static byte[] keyState;
    private static int keyStateSize;
    /**
     * -1 lets keyPressed and keyReleased queue events; any other value makes them drop input.
     */
    private static int inputLocked = -1;

    /**
     * True only when the deployed flag is set and operatorCommunity holds a value other than -1;
     * initGame gives it such a value only for a recognised community code.
     */
    public static boolean isCommunityEnabled() {
        if (deployed && operatorCommunity != -1) {
            return true;
        }
        return false;
    }

    /**
     * Commands are not handled; key input arrives through keyPressed and keyReleased instead.
     */
    public final void commandAction(Command cmd, Displayable d) {
    }

    /**
     * Only records the MIDlet; the game itself is set up in initGame.
     */
    public GameCanvas(MetalSlug3 app) {
        midlet = app;
        started = false;
    }

    /**
     * Sets up everything the loop and paint rely on, then makes this canvas current, which leads
     * the platform to call showNotify and so start the game thread.
     */
    public final void initGame() {
        // Starting at 0 lets the code below tell whether loadSaveData managed to read a stored
        // language.
        languageId = 0;
        String version;
        if ((version = midlet.getAppProperty("MIDlet-Version")) != null) {
            appVersion = version.trim();
        }
        String vendor;
        if ((vendor = midlet.getAppProperty("MIDlet-Vendor")) != null) {
            vendor.trim();
        }
        String name;
        if ((name = midlet.getAppProperty("MIDlet-Name")) != null) {
            appName = name.trim();
        }
        String url;
        if ((url = midlet.getAppProperty("UNITYGAMECATALOGURL")) != null) {
            catalogUrl = url;
        }
        debugFlags[12] = true;
        String deployedStr;
        // The deployment property must parse as a decimal integer, since a non-numeric value
        // throws NumberFormatException out of initGame; only a value above 0 marks the build as
        // deployed and lets the community code be read.
        if ((deployedStr = midlet.getAppProperty("UNITYDEPLOYED")) != null && Integer.parseInt(deployedStr) > 0) {
            deployed = true;
            String communityStr;
            if ((communityStr = midlet.getAppProperty("OPERATORCOMMUNITY")) == null) {
                operatorCommunity = -1;
            } else {
                String community;
                // A code other than the two recognised ones leaves operatorCommunity unchanged, so
                // isCommunityEnabled stays false for it.
                if ((community = communityStr.trim()).equals("CNG")) {
                    operatorCommunity = COMMUNITY_CNG;
                    CheckpointData.playerNameId = 71;
                } else if (community.equals("IPC")) {
                    operatorCommunity = COMMUNITY_IPC;
                    CheckpointData.playerNameId = 72;
                }
            }
        }
        // Default table, already in descending order as addHighScore requires; loadSaveData below
        // replaces it whenever a stored record can be read.
        highScores = new int[5];
        highScoreNames = new String[5];
        highScoreNames[0] = "Alex P";
        highScores[0] = 1000;
        highScoreNames[1] = "Robin Hale";
        highScores[1] = 900;
        highScoreNames[2] = "Casey Thorne";
        highScores[2] = 800;
        highScoreNames[3] = "Jordan Merrow";
        highScores[3] = 700;
        highScoreNames[4] = "Taylor Quill";
        highScores[4] = 600;
        difficulty = 1;
        // The packed resource index is loaded first, since loadKeyMap, loadFont and the later
        // asset loaders all read their files through PackedResources.
        PackedResources.loadIndex("pak");
        loadKeyMap();
        // Resets the startup and timing counters; lastFrameMillis starts at now so the first
        // frame's delta does not include the time spent before the game began.
        startupPhase = 0;
        fpsTimes10 = 0;
        stateFrames = 0;
        elapsedMillis = 0L;
        lastFrameMillis = System.currentTimeMillis();
        phase = 0;
        tickIndex = 0;
        // computeLayout runs before any frame so drawProgressBar has bar geometry for the first
        // splash.
        computeLayout();
        loadProgress = 0;
        loadFont();
        // Chooses the first Hud screen. With a readable record it stays 19. With no record the
        // read fails before languageId is set, so it is still 0, English (1) is chosen and screen
        // 2 is used; if the record was only partly read and gave a language, timers[0] gets 10
        // seconds instead. Either way a fresh record is written, and if that write fails screen 22
        // is used.
        int next = 19;
        if (!loadSaveData(true, true)) {
            if (languageId == 0) {
                languageId = 1;
                next = 2;
            } else {
                timers[0] = 10000;
                next = 19;
            }
            if (!saveSaveData()) {
                next = 22;
            }
        }
        // For community 1 (or 0) the language is fixed to English and the first screen forced to
        // 19, overriding the choice above.
        if (isCommunityEnabled() && (operatorCommunity == COMMUNITY_CNG || operatorCommunity == 0)) {
            languageId = 1;
            next = 19;
        }
        inputLocked = -1;
        // The Hud starts on the chosen screen, and gameState 3 hands each frame to
        // Hud.buildScreen.
        hud = new Hud((byte) next);
        gameState = 3;
        MetalSlug3.display.setCurrent(this);
    }

    /**
     * Frees the fonts, strings, Hud images, level resources and the two sprite sheets loaded by
     * loadAssets (24 and 14); it returns at once unless run has set destroyed while exiting.
     */
    public static void releaseResources() {
        if (!destroyed) {
            return;
        }
        goImage = null;
        if (font != null) {
            font.release();
            font = null;
        }
        fontLoaded = false;
        unloadStrings();
        if (hud != null) {
            Hud.releaseImages();
            hud = null;
        }
        if (levelScene != null) {
            LevelScene.releaseResources();
            levelScene = null;
        }
        if (hudFont != null) {
            hudFont.release();
            hudFont = null;
        }
        BitmapFont.unload(24);
        BitmapFont.unload(14);
    }

    /**
     * Setting paused makes the loop in run finish its current frame and exit, after which
     * advanceState moves the game to a state fit for resuming.
     */
    public final void hideNotify() {
        paused = true;
    }

    /**
     * Runs when the frame loop ends. It stops sound, clears every key and moves the state to what
     * a resume should show: menu screen 20 becomes screen 3, loading becomes the prompt in state
     * 11, play with LevelScene.sceneState 0 returns to menu screen 1, and unloading becomes the
     * prompt in state 13. Any other state is left as it was.
     */
    private static void advanceState() {
        int next;
        // Dropping the thread reference lets the next resumeGame start a new game thread.
        gameThread = null;
        long now = System.currentTimeMillis();
        // Brings elapsedMillis up to date for the last partial frame; resumeGame later resets
        // lastFrameMillis so the paused time is not counted in a frame delta.
        elapsedMillis += now - lastFrameMillis;
        lastFrameMillis = now;
        Sound.stop();
        clearKeyStates();
        switch (gameState) {
            case 3:
                if (Hud.screenId != 20) {
                    return;
                }
                Hud.showScreen(3);
                next = 3;
                break;
            case 4:
                if (loadStep == 2) {
                    levelScene = null;
                }
                next = 11;
                break;
            case 5:
                if (LevelScene.sceneState != 0) {
                    return;
                }
                Hud.showScreen(1);
                next = 3;
                break;
            case 12:
                next = 13;
                break;
            default:
                return;
        }
        gameState = next;
    }

    /**
     * Called from showNotify and from play when a long frame gap is seen. It resets the frame
     * clock so the paused time does not reach the next frame's delta, applies the same state moves
     * as advanceState, and starts the game thread if none is recorded; the repaint is serviced at
     * once so the resumed screen appears without waiting for a frame.
     */
    public final void resumeGame() {
        lastFrameMillis = System.currentTimeMillis();
        paused = false;
        switch (gameState) {
            case 3:
                if (Hud.screenId == 20) {
                    Hud.showScreen(3);
                    gameState = 3;
                    break;
                }
                break;
            case 4:
                Hud.leftSoftKey = 0;
                gameState = 11;
                break;
            case 5:
                if (pauseDepth == 0 && LevelScene.sceneState == 0) {
                    Hud.showScreen(1);
                    gameState = 3;
                    break;
                }
                break;
        }
        if (pauseDepth == 0) {
            Sound.stop();
        }
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
        repaint();
        serviceRepaints();
    }

    public final void showNotify() {
        resumeGame();
    }

    /**
     * Uses a portrait or landscape image when rotation is on, picked by which side is longer, so a
     * square screen gets the landscape one, and a single image otherwise; the old reference is
     * dropped first so it can be collected before the new image is loaded.
     */
    private static void loadSplashImage() {
        splashImage = null;
        splashImage = PackedResources.loadImageWithAlpha(GameData.rotationEnabled ? GameScreen.screenHeight > GameScreen.screenWidth ? "splash_portrait.png" : "splash_landscape.png" : "splash.png", null);
    }

    /**
     * The game loop. Each pass is one frame: expire released keys, update sound, apply queued key
     * events on this thread, measure the frame time, update timers, handle rotation, run the logic
     * for gameState, repaint, then sleep to hold about 100 ms per frame. It ends when paused
     * becomes true or an exit is requested.
     */
    public final void run() {
        try {
            if (started) {
                return;
            }
            while (!paused) {
                System.gc();
                // Keys released during the previous frame (state 2) are cleared before new events
                // are applied, so a press and release between two frames still shows for exactly
                // one frame.
                clearReleasedKeys();
                started = true;
                Sound.update();
                // Applying queued events here, instead of in keyPressed, means onKeyDown, onKeyUp
                // and Hud.dispatchKey run on the game thread between frames.
                queueKeyEvent(true, false, 0);
                long runStart = System.currentTimeMillis();
                // The delta is measured from the previous frame's start; elapsedMillis accumulates
                // it for the frame-rate figure.
                int deltaMs = (int) (runStart - lastFrameMillis);
                elapsedMillis += deltaMs;
                lastFrameMillis = runStart;
                // Converts frame time to fixed-point seconds, scales it by 10, and caps it at 10.
                // This makes smoothedStep roughly the number of 100 ms steps that have elapsed.
                frameSteps = FixedMath.fromThousandths(deltaMs);
                timeScale = FixedMath.multiplyFixed(FixedMath.toFixed(10), frameSteps);
                if (timeScale > FixedMath.toFixed(10)) {
                    timeScale = FixedMath.toFixed(10);
                }
                smoothedStep = FixedMath.toInt(timeScale);
                // Every tenth frame the rate is 10 frames over the milliseconds since the last
                // sample, scaled by 1000 and by 10 again for one decimal: 10 frames in 1250 ms
                // give 100000 / 1250 = 80, shown as 8.0.
                fpsSampleCount++;
                if (fpsSampleCount == 10) {
                    fpsTimes10 = (int) (100000 / (elapsedMillis - fpsSampleStart));
                    fpsSampleCount = 0;
                    fpsSampleStart = elapsedMillis;
                }
                // Runs after the queued keys were applied, so a code is acted on in the same frame
                // its last digit arrives.
                handleCheat();
                // Only slots 0 to 4 count down; a slot at 0 stays there, and one that would go
                // negative is clamped. Example: 30 ms left and a 100 ms frame gives 0, not -70.
                for (int i = 0; i < 5; i++) {
                    if (timers[i] > 0) {
                        timers[i] = timers[i] - deltaMs;
                        if (timers[i] < 0) {
                            timers[i] = 0;
                        }
                    }
                }
                if (gameState == 5 && LevelScene.sceneState == 0) {
                    timers[5] = timers[5] + deltaMs;
                }
                timers[6] = timers[6] + deltaMs;
                if (isCommunityEnabled()) {
                    timers[7] = timers[7] + deltaMs;
                }
                Hud.clearKeys();
                Hud.layoutPending = false;
                // A requested restart drops the Hud's content and returns to the menu state on
                // Hud.pendingCommand, with the layout flagged to be redone.
                if (restartRequested) {
                    Hud.clearContent();
                    Hud.layoutPending = true;
                    restartRequested = false;
                    gameState = 3;
                    Hud.screenId = Hud.pendingCommand;
                }
                // Swap the screen orientation on request
                if (GameData.rotationEnabled && isKeyPressed(10)) {
                    // Width and height trade places; only a square screen leaves both unchanged,
                    // in which case nothing is laid out again.
                    int sw = GameScreen.screenWidth;
                    int sh = GameScreen.screenHeight;
                    int newW = GameScreen.screenHeight;
                    int newH = GameScreen.screenWidth;
                    if (newW != sw || newH != sh) {
                        GameScreen.screenWidth = newW;
                        GameScreen.screenHeight = newH;
                        // The full-screen splash is reloaded so its orientation matches the new
                        // shape.
                        if (gameState == 2) {
                            loadSplashImage();
                        }
                        Hud.layoutPending = true;
                        Hud.layoutValid = false;
                        // Bar geometry and the level's follow position, viewport, ground offset
                        // and HUD are rebuilt for the new size; tickIndex is copied from
                        // LevelScene after those setup calls.
                        computeLayout();
                        LevelScene.setupFollowY();
                        LevelScene.setupViewport();
                        LevelScene.setupGroundOffset();
                        tickIndex = LevelScene.tickIndex;
                        LevelScene.initHud();
                        LevelScene.ready = true;
                        repaint();
                    }
                }
                // Soft keys default to none every frame; only the states below that show a soft
                // key set one.
                Hud.leftSoftKey = -1;
                Hud.rightSoftKey = -1;
                switch (gameState) {
                    case 0:
                        // The first pass loads one splash image and arms timers[2] for 2000 ms.
                        // Each pass runs one startup step; only when the steps report done and the
                        // 2 seconds have run out does the second image replace it, with another
                        // 2000 ms, and state 1 begin.
                        splashActive = false;
                        if (splashImage == null) {
                            splashImage = PackedResources.loadImageWithAlpha("iplay.png", null);
                            timers[2] = 2000;
                        }
                        if (loadStartupStep() && timers[2] == 0) {
                            splashImage = null;
                            splashImage = PackedResources.loadImageWithAlpha("snk.png", null);
                            timers[2] = 2000;
                            gameState = 1;
                        }
                        repaint();
                        serviceRepaints();
                        break;
                    case 1:
                        // Waits until timers[2] reaches 0 or key action 16 is pressed; consumeKey
                        // is only called while the timer still runs, so a press is taken only when
                        // it skips the wait. Then the main splash is shown for up to 10 seconds
                        // and Sound.play(0) starts.
                        if (timers[2] != 0 && !consumeKey(16)) {
                            break;
                        }
                        loadSplashImage();
                        timers[2] = 10000;
                        gameState = 2;
                        Sound.play(0);
                        break;
                    case 2:
                        // Same wait as above; afterwards the splash image is dropped and the Hud
                        // menu begins at screen 3.
                        if (timers[2] != 0 && !consumeKey(16)) {
                            break;
                        }
                        timers[2] = 0;
                        splashImage = null;
                        Hud.clearContent();
                        gameState = 3;
                        Hud.showScreen(3);
                        break;
                    case 3:
                        Hud.buildScreen();
                        break;
                    case 4:
                        Hud.leftSoftKey = 0;
                        // Key action 6 stops loading at the current step and shows the prompt of
                        // state 11, which can pick up at the same loadStep.
                        if (consumeKey(6)) {
                            gameState = 11;
                            break;
                        }
                        // Loading advances one step every third frame
                        if (loadSubStep == 0) {
                            loadSubStep++;
                            // Steps 0 and 1 free the old level and save, step 2 builds a new
                            // LevelScene, steps 3 to 15 each call LevelScene.handleStateChange
                            // once (13 calls), and step 16 starts the level and sets loadStep to
                            // 99 so the increment below makes it 100; the step 100 case, three
                            // frames later, enters play. Steps 17 to 98 are never reached.
                            switch (loadStep) {
                                case 0:
                                    if (levelScene != null) {
                                        LevelScene.releaseResources();
                                    }
                                    loadProgress = 0;
                                    break;
                                case 1:
                                    stateFrames = 0;
                                    levelScene = null;
                                    saveSaveData();
                                    break;
                                case 2:
                                    System.gc();
                                    levelScene = new LevelScene();
                                    loadProgress += 6;
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                    LevelScene.handleStateChange();
                                    break;
                                case 16:
                                    lastPhaseMillis = System.currentTimeMillis();
                                    // freshStart is true after startNewGame, resetCheckpoint and
                                    // startRound, and false after advanceRound, so moving on to
                                    // the next round resets the level instead of restarting it.
                                    if (freshStart) {
                                        LevelScene.restartLevel();
                                    } else {
                                        LevelScene.resetLevel();
                                    }
                                    loadProgress = 100;
                                    loadStep = 99;
                                    break;
                                case 100:
                                    loadProgress = 100;
                                    gameState = 5;
                                    // lastTickMillis starts at the moment play begins so the first
                                    // play frame does not look like a long gap.
                                    lastTickMillis = System.currentTimeMillis();
                                    if (soundEnabled) {
                                        Sound.play(1);
                                        break;
                                    }
                                    break;
                            }
                            loadStep++;
                        } else {
                            loadSubStep++;
                            loadSubStep %= 3;
                            System.gc();
                        }
                        repaint();
                        serviceRepaints();
                        break;
                    case 5:
                        // A long gap between frames means the game was interrupted
                        if (pauseDepth == 0 && 1500L < System.currentTimeMillis() - lastTickMillis
                                || 3000L < System.currentTimeMillis() - lastTickMillis) {
                            // With pauseDepth 0 a gap over 1500 ms qualifies; with any other
                            // pauseDepth only a gap over 3000 ms does. Example: 2000 ms between
                            // play frames triggers with pauseDepth 0 but not with 1. advanceState
                            // then returns to menu screen 1 if LevelScene.sceneState is 0, and
                            // resumeGame restarts the frame clock.
                            MetalSlug3.display.setCurrent(this);
                            advanceState();
                            resumeGame();
                        }
                        lastTickMillis = System.currentTimeMillis();
                        LevelScene.update();
                        break;
                    case 6:
                        // Before loading, the string table is cut to its first 33 entries, sound
                        // stops and progress is saved unless the round came from startRound;
                        // loading then begins at step 0 with its sub-step counter at 0, so the
                        // first step runs on the next frame.
                        trimStringTables();
                        Sound.stop();
                        if (!fromContinue) {
                            saveProgress();
                        }
                        gameState = 4;
                        loadProgress = 0;
                        loadStep = 0;
                        loadSubStep = 0;
                        break;
                    case 11:
                        // Key action 6 resumes loading; loadSubStep is reset so the next step runs
                        // on the very next frame.
                        Hud.leftSoftKey = 2;
                        if (consumeKey(6)) {
                            gameState = 4;
                            loadSubStep = 0;
                            break;
                        }
                        break;
                    case 12:
                        // Unloading runs one step per frame with no sub-steps and expects loadStep
                        // to be 0 on entry. Key action 6 holds it in the prompt of state 13.
                        Hud.leftSoftKey = 0;
                        if (consumeKey(6)) {
                            gameState = 13;
                            break;
                        }
                        switch (loadStep) {
                            case 0:
                                LevelScene.releaseResources();
                                System.gc();
                                loadProgress = 20;
                                break;
                            case 1:
                                levelScene = null;
                                System.gc();
                                saveSaveData();
                                loadProgress = 40;
                                break;
                            case 2:
                                // Strings were trimmed to 33 entries for the level and
                                // stringsLoaded cleared, so this reloads the full table for the
                                // menu.
                                loadLanguage();
                                loadProgress = 60;
                                break;
                            case 3:
                                loadProgress = 100;
                                break;
                            case 4:
                                Hud.showScreen(3);
                                gameState = 3;
                                stateFrames = 0;
                                if (soundEnabled) {
                                    Sound.play(0);
                                    break;
                                }
                                break;
                        }
                        repaint();
                        serviceRepaints();
                        // loadStep keeps rising past 4 where no case matches, but by then
                        // gameState is already 3.
                        loadStep++;
                        break;
                    case 13:
                        Hud.leftSoftKey = 2;
                        if (consumeKey(6)) {
                            gameState = 12;
                            break;
                        }
                        break;
                }
                repaint();
                serviceRepaints();
                // Counts frames; the methods that switch screens reset it to 0.
                stateFrames++;
                // destroyed is set before destroyApp because releaseResources does nothing unless
                // it is true.
                if (MetalSlug3.exitRequested) {
                    destroyed = true;
                    midlet.destroyApp(true);
                    return;
                }
                // Frames are paced to 100 ms: the sleep is whatever remains, but never under 5 ms,
                // so the thread always yields for a moment. Example: a 70 ms frame sleeps 30 ms; a
                // frame of 95 ms or longer sleeps 5 ms.
                int elapsed = (int) (System.currentTimeMillis() - runStart);
                if (100 - elapsed <= 5) {
                    try {
                        Thread.sleep(5);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        Thread.sleep(100 - elapsed);
                    } catch (Exception e2) {
                    }
                }
                // A canvas that is no longer shown ends the loop just as hideNotify does.
                if (!isShown()) {
                    paused = true;
                }
            }
            // Clearing started lets a later run drive the loop again; advanceState then settles
            // the state for resuming.
            started = false;
            advanceState();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Both flags are needed: exitRequested is checked after each frame in run to destroy the
     * MIDlet, and paused stops the loop.
     */
    public static void requestExit() {
        MetalSlug3.exitRequested = true;
        paused = true;
    }

    /**
     * One startup step per call, driven once per frame by state 0. Phase 2 loads sounds and
     * returns false without advancing, adding 6 to the progress each time, until Sound.loadNext
     * reports completion; other phases set fixed percentages, and phase 5 sets 101, after which
     * every call returns true. Example: if loadNext returns false twice and then true, the calls
     * run phases 0, 1, 2, 2, 2, 3, 4 and 5, so the eighth call returns true.
     */
    private static boolean loadStartupStep() {
        boolean done = false;
        switch (startupPhase) {
            case 0:
                loadProgress = 0;
                break;
            case 1:
                loadAssets();
                loadProgress = 33;
                break;
            case 2:
                if (!Sound.loadNext()) {
                    loadProgress += 6;
                    return false;
                }
                break;
            case 3:
                loadProgress = 66;
                break;
            case 4:
                loadProgress = 100;
                break;
            case 5:
                loadProgress = 101;
                done = true;
                break;
        }
        if (startupPhase > 4) {
            done = true;
        }
        startupPhase++;
        return done;
    }

    /**
     * Draws the current gameState; any exception while drawing the state is swallowed so the debug
     * overlays below are still drawn.
     */
    public final void paint(Graphics g) {
        try {
            switch (gameState) {
                case 0:
                case 1:
                    // White background with the splash image centred; anchor 20 is TOP | LEFT, so
                    // the computed point is the image's top-left corner, and since subtraction
                    // binds tighter than >>, x is (screen width - image width) / 2.
                    g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    g.setColor(16777215);
                    g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    if (splashImage != null) {
                        g.drawImage(splashImage, GameScreen.screenWidth - splashImage.getWidth() >> 1, GameScreen.screenHeight - splashImage.getHeight() >> 1, 20);
                    }
                    if (gameState == 0) {
                        // The bar disappears once startup has set loadProgress to 101.
                        if (loadProgress <= 100) {
                            drawProgressBar(g, loadProgress, 0);
                        }
                        break;
                    }
                    // The prompt text blinks, shown for the first 500 ms of every second of the
                    // clock.
                    if (gameState == 1 && System.currentTimeMillis() % 1000 < 500) {
                        drawScreenCenteredText(g, getString(10), (GameScreen.screenHeight - fontHeight) - 10);
                    }
                    break;
                case 2:
                    g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    g.setColor(0);
                    g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    if (splashImage != null) {
                        g.drawImage(splashImage, GameScreen.screenWidth - splashImage.getWidth() >> 1, GameScreen.screenHeight - splashImage.getHeight() >> 1, 20);
                    }
                    if (System.currentTimeMillis() % 1000 < 500) {
                        drawScreenCenteredText(g, getString(10), (GameScreen.screenHeight - fontHeight) - 10);
                    }
                    break;
                case 3:
                    Hud.paint(g);
                    break;
                // Loading and unloading screens share a banded background, title string 12 above
                // the bar and a line of state-specific text below it.
                case 4:
                case 11:
                case 12:
                case 13:
                    drawBackground(g);
                    // barCenterY is the top row of a bar centred vertically, and the offset passed
                    // to drawProgressBar moves the bar from barTop to that same row: for a 320 px
                    // high screen barHeight is 12 and barTop 288, so the offset is 160 - (288 + 6)
                    // = -134 and the bar is drawn at 154, which equals (320 - 12) >> 1.
                    int barCenterY = (GameScreen.screenHeight - barHeight) >> 1;
                    int y = barCenterY - (fontHeight + 1);
                    drawScreenCenteredText(g, getString(12), y);
                    int y2 = barCenterY + (barHeight + 3);
                    switch (gameState) {
                        case 4:
                            drawProgressBar(g, loadProgress, (GameScreen.screenHeight >> 1) - (barTop + (barHeight >> 1)));
                            String[] strArr = new String[1];
                            // The round number replaces $0 in string 13 through formatString.
                            strArr[0] = String.valueOf(currentRound);
                            drawScreenCenteredText(g, formatString(getString(13), strArr), y2);
                            break;
                        case 11:
                        case 13:
                            // The holding prompts show string 1 in place of the progress bar.
                            drawScreenCenteredText(g, getString(1), y2);
                            break;
                        case 12:
                            drawProgressBar(g, loadProgress, (GameScreen.screenHeight >> 1) - (barTop + (barHeight >> 1)));
                            if (Hud.leftSoftKey == 2) {
                                Hud.leftSoftKey = 0;
                                break;
                            }
                            break;
                    }
                    Hud.paintSoftKey(g, true);
                    break;
                case 5:
                    LevelScene.render(g);
                    break;
            }
        } catch (Throwable th) {
        }
        // Example: fpsTimes10 of 80 is printed as fps:8.0.
        if (debugFlags[0]) {
            drawText(g, new StringBuffer().append("fps:").append(fpsTimes10 / 10).append(".").append(fpsTimes10 % 10).toString(), 5, 20);
        }
        // Forces a collection before reading free and total memory, then appends the current
        // loadStep; this runs on every paint while the flag is set.
        if (debugFlags[6]) {
            System.gc();
            drawText(g, new StringBuffer().append(Runtime.getRuntime().freeMemory()).append("/").append(Runtime.getRuntime().totalMemory()).append(",").append(loadStep).toString(), 5, 40);
        }
    }

    // Applies a completed numeric key code; unknown codes keep accumulating digits
    private static void handleCheat() {
        int nextCode;
        // onKeyDown builds cheatCode from digit actions. A match performs its action and resets
        // the code to 0; a value matching nothing is left alone so further digits can extend it.
        // Example: digit actions for 2, 0, 0 and 5 give 2, 20, 200 and then 2005, which toggles
        // debugFlags[0] and with it the fps overlay.
        switch (cheatCode) {
            case 269:
                debugFlags[5] = !debugFlags[5];
                nextCode = 0;
                break;
            case 463:
                debugFlags[1] = !debugFlags[1];
                nextCode = 0;
                break;
            case 627:
                debugFlags[8] = !debugFlags[8];
                nextCode = 0;
                break;
            case 767:
                Hud.showScreen(22);
                nextCode = 0;
                break;
            case 946:
                if (levelScene != null) {
                    currentRound = 5;
                    LevelScene.startStageClear();
                }
                nextCode = 0;
                break;
            case 2005:
                debugFlags[0] = !debugFlags[0];
                nextCode = 0;
                break;
            case 4327:
                debugFlags[6] = !debugFlags[6];
                nextCode = 0;
                break;
            case 5455:
                if (levelScene != null) {
                    LevelScene.waiting = false;
                    debugFlags[1] = false;
                    LevelScene.reduceGauge(GameData.fullGauge[0] + 1);
                }
                nextCode = 0;
                break;
            case 6263:
                if (isCommunityEnabled()) {
                    debugFlags[12] = false;
                    CheckpointData.saveName(CheckpointData.userName);
                    debugFlags[12] = true;
                }
                nextCode = 0;
                break;
            case 6398:
                LevelScene.startStageClear();
                nextCode = 0;
                break;
            case 6736:
                maxRound = 5;
                nextCode = 0;
                break;
            case 7336:
                LevelScene.restartLevel();
                nextCode = 0;
                break;
            case 8365:
                LevelScene.score = LevelScene.score + 10000;
                nextCode = 0;
                break;
            case 9283:
                LevelScene.bossLock = -2;
                LevelScene.spawnGroupActive = -1;
                nextCode = 0;
                break;
            default:
                // Codes 9371 to 9375 select weapon 0 to 4 (the code minus 9371) and set
                // LevelScene.ammo from GameData.weaponAmmo[0].
                if (cheatCode < 9371 || cheatCode > 9375) {
                    return;
                } else {
                    LevelScene.ammo = GameData.weaponAmmo[0];
                    LevelScene.weapon = cheatCode - 9371;
                    nextCode = 0;
                    break;
                }
        }
        cheatCode = nextCode;
    }

    /**
     * Starts round 1 with no score and the difficulty's starting checkpoint; fromContinue false
     * means progress is saved when the level is left. Then hands off to Hud.startLoading.
     */
    public static void startNewGame() {
        fromContinue = false;
        currentRound = 1;
        currentScore = 0;
        currentCheckpoint = GameData.baseCosts[difficulty];
        freshStart = true;
        Hud.startLoading();
    }

    /**
     * Replays with the current round, score and checkpoint, which are left as they are.
     */
    public static void resetCheckpoint() {
        fromContinue = false;
        freshStart = true;
        Hud.startLoading();
    }

    /**
     * Plays one chosen round from a fresh start. fromContinue true makes state 6 skip saving, and
     * makes retryLevel, advanceRound, quitToMenu and restartFromCheckpoint return to Hud screen 10
     * instead of saving progress.
     */
    public static void startRound(byte round) {
        fromContinue = true;
        currentRound = round;
        currentScore = 0;
        currentCheckpoint = GameData.baseCosts[difficulty];
        freshStart = true;
        Hud.startLoading();
    }

    /**
     * Takes the score LevelScene saved, frees the level and reloads the full string table. A
     * startRound game goes back to screen 10; otherwise pendingResume asks selectNextScreen or
     * addHighScore to restore the stored progress, keeping the current checkpoint, once any high
     * score has been handled.
     */
    public static void retryLevel() {
        currentScore = LevelScene.savedScore;
        LevelScene.releaseResources();
        levelScene = null;
        loadLanguage();
        if (fromContinue) {
            Hud.showScreen(10);
            gameState = 3;
            LevelScene.resetAmmo();
            return;
        }
        pendingResume = true;
        selectNextScreen();
    }

    /**
     * Moves past the finished round. Example: finishing round 2 with maxRound 1 sets maxRound to 2
     * and currentRound to 3, then loads with freshStart false. Finishing round 5 or later caps
     * maxRound at 5, moves difficulty 1 up to 2 and sets completedFirst, then ends the game. A
     * startRound game instead returns to screen 10 without advancing.
     */
    public static void advanceRound() {
        currentScore = LevelScene.savedScore;
        LevelScene.releaseResources();
        if (fromContinue) {
            levelScene = null;
            loadLanguage();
            Hud.showScreen(10);
            gameState = 3;
            LevelScene.resetAmmo();
            return;
        }
        if (currentRound >= 5) {
            maxRound = 5;
            if (difficulty == 1) {
                completedFirst = true;
                difficulty = 2;
            }
            endGame();
            return;
        }
        if (currentRound > maxRound) {
            maxRound = currentRound;
        }
        currentRound++;
        freshStart = false;
        Hud.startLoading();
    }

    /**
     * quitRequested makes saveProgress store a checkpoint of -1 before the end screen 16 is shown.
     */
    private static void endGame() {
        levelScene = null;
        loadLanguage();
        quitRequested = true;
        saveProgress();
        Hud.clearContent();
        Hud.showScreen(16);
        stateFrames = 0;
    }

    /**
     * Releases the level as retryLevel does; outside a startRound game the stored checkpoint is
     * cleared through quitRequested and screen 17 is shown.
     */
    public static void quitToMenu() {
        currentScore = LevelScene.savedScore;
        LevelScene.releaseResources();
        levelScene = null;
        loadLanguage();
        if (fromContinue) {
            Hud.showScreen(10);
            gameState = 3;
            LevelScene.resetAmmo();
        } else {
            quitRequested = true;
            saveProgress();
            Hud.clearContent();
            Hud.showScreen(17);
        }
        stateFrames = 0;
    }

    /**
     * Outside a startRound game the progress, checkpoint included, is saved before
     * selectNextScreen picks the next screen.
     */
    public static void restartFromCheckpoint() {
        currentScore = LevelScene.savedScore;
        LevelScene.releaseResources();
        levelScene = null;
        loadLanguage();
        if (fromContinue) {
            Hud.clearContent();
            Hud.showScreen(10);
            LevelScene.resetAmmo();
        } else {
            saveProgress();
            selectNextScreen();
        }
        stateFrames = 0;
    }

    /**
     * A pending quit is consumed here and clears the checkpoint. Progress goes to the normal saved
     * fields unless a community build has no logged-in user, in which case it goes to
     * CheckpointData; both sets are written to the record either way.
     */
    private static void saveProgress() {
        if (quitRequested) {
            quitRequested = false;
            currentCheckpoint = -1;
        }
        if (!isCommunityEnabled() || CheckpointData.loggedIn) {
            savedRound = currentRound;
            savedScore = currentScore;
            savedCheckpoint = currentCheckpoint;
        } else {
            CheckpointData.savedRound = currentRound;
            CheckpointData.savedScore = currentScore;
            CheckpointData.savedCheckpoint = currentCheckpoint;
        }
        saveSaveData();
    }

    /**
     * loadSaveData already copies the record's normal progress into the current fields; a
     * community build without a logged-in user then takes the CheckpointData values instead. The
     * sound flag and the high scores in memory are left as they are.
     */
    public static void restoreProgress() {
        loadSaveData(false, false);
        if (!isCommunityEnabled() || CheckpointData.loggedIn) {
            currentRound = savedRound;
            currentScore = savedScore;
            currentCheckpoint = savedCheckpoint;
            return;
        }
        currentRound = CheckpointData.savedRound;
        currentScore = CheckpointData.savedScore;
        currentCheckpoint = CheckpointData.savedCheckpoint;
    }

    /**
     * On a pending resume, the stored progress is restored but the current checkpoint is kept, and
     * then saved. A score above the lowest high score leads to the name entry screen (9).
     */
    public static final void selectNextScreen() {
        int next;
        if (isCommunityEnabled()) {
            if (CheckpointData.loggedIn) {
                next = 3;
            } else {
                CheckpointData.pendingScore = currentScore;
                if (pendingResume) {
                    int cp = currentCheckpoint;
                    restoreProgress();
                    currentCheckpoint = cp;
                    saveProgress();
                    pendingResume = false;
                }
                // Without a logged-in user the score is kept in CheckpointData.pendingScore and
                // the screen depends on the community: 513 for 0 or 1, 512 otherwise.
                next = (operatorCommunity == 0 || operatorCommunity == 1) ? 513 : 512;
            }
        } else {
            Hud.clearContent();
            gameState = 3;
            clearKeyStates();
            // A score must be strictly greater than the lowest entry to reach name entry;
            // pendingResume is then left for addHighScore to finish.
            if (currentScore > highScores[highScores.length - 1]) {
                next = 9;
            } else {
                if (pendingResume) {
                    int cp = currentCheckpoint;
                    restoreProgress();
                    currentCheckpoint = cp;
                    saveProgress();
                    pendingResume = false;
                }
                next = 3;
            }
        }
        Hud.showScreen(next);
    }

    /**
     * Inserts a score by putting it in the last slot and swapping it upward while it beats the
     * entry above. Example: with 1000, 900, 800, 700, 600, a score of 850 replaces 600, passes 700
     * and 800, stops under 900, and rank 2 is returned. A tie stays below the older entry, and a
     * score not above the last returns -1 with the table unchanged. The record is saved either
     * way, through saveProgress when a resume is pending.
     */
    public static int addHighScore(String name, int score) {
        int rank = -1;
        int i = 4;
        if (score > highScores[4]) {
            highScores[4] = score;
            highScoreNames[4] = name;
            while (i > 0 && highScores[i] > highScores[i - 1]) {
                String tmp = highScoreNames[i - 1];
                int tscore = highScores[i - 1];
                highScoreNames[i - 1] = highScoreNames[i];
                highScores[i - 1] = highScores[i];
                highScoreNames[i] = tmp;
                highScores[i] = tscore;
                i--;
            }
            rank = i;
            System.gc();
        }
        if (pendingResume) {
            int cp = currentCheckpoint;
            restoreProgress();
            currentCheckpoint = cp;
            saveProgress();
            pendingResume = false;
        } else {
            saveSaveData();
        }
        return rank;
    }

    // Each line of keys.txt maps a key code to an action: "code=action"
    private static void loadKeyMap() {
        String[] lines;
        // The line count plus one sizes keyState, so every action number in the file must be below
        // that size. Each pair takes two bytes of keyMap, and an empty line leaves its pair as
        // zeros.
        keyStateSize = (lines = readLines("keys.txt")).length + 1;
        keyState = new byte[keyStateSize];
        keyMapLength = lines.length << 1;
        keyMap = new byte[keyMapLength];
        int mapIdx = 0;
        for (int i = 0; i < lines.length; i++) {
            String line;
            if ((line = lines[i]).length() > 0) {
                // Each non-empty line needs an '=' (char 61) and both sides must parse as bytes,
                // otherwise substring or parseByte throws out of initGame. Key codes are stored
                // without sign so negative platform codes match, since onKeyDown and onKeyUp look
                // up Math.abs of the key.
                int eq = line.indexOf(61);
                String keyStr = line.substring(0, eq).trim();
                String actionStr = line.substring(eq + 1).trim();
                keyMap[mapIdx++] = (byte) Math.abs(Byte.parseByte(keyStr));
                keyMap[mapIdx++] = Byte.parseByte(actionStr);
            }
        }
        System.gc();
    }

    /**
     * Returns up to two actions mapped to a key code, scanning pairs in file order and stopping at
     * the second match. A code with no mapping yields action 0 twice, so unmapped keys only touch
     * keyState[0].
     */
    private static byte[] findKeyMapping(int code) {
        byte[] actions = new byte[2];
        int count = 0;
        actions[0] = 0;
        actions[1] = 0;
        for (int i = 0; i < keyMapLength; i += 2) {
            if (code == keyMap[i]) {
                actions[count++] = keyMap[i + 1];
                if (count == 2) {
                    return actions;
                }
            }
        }
        return actions;
    }

    /**
     * Called on the UI thread; the event is only queued, and run applies it on the game thread.
     */
    public final void keyPressed(int key) {
        if (inputLocked == -1) {
            queueKeyEvent(false, true, key);
        }
    }

    public final void keyReleased(int key) {
        if (inputLocked == -1) {
            queueKeyEvent(false, false, key);
        }
    }

    // Key events are queued from the UI thread and drained on the game thread
    private static synchronized void queueKeyEvent(boolean flush, boolean pressed, int key) {
        // synchronized keeps the UI thread's writes and the game thread's drain from interleaving.
        // flush true drains every event in order; otherwise one event is written. When the write
        // catches up with the head the oldest event is dropped, so at most 15 unread events are
        // kept and the sixteenth in a row pushes out the first.
        if (flush) {
            while (queueHead != queueTail) {
                boolean isDown = keyQueueDown[queueHead];
                int queuedKey = keyQueue[queueHead++];
                if (queueHead == 16) {
                    queueHead = 0;
                }
                if (isDown) {
                    onKeyDown(queuedKey);
                } else {
                    onKeyUp(queuedKey);
                }
            }
            return;
        }
        keyQueueDown[queueTail] = pressed;
        keyQueue[queueTail] = (short) key;
        queueTail++;
        if (queueTail == 16) {
            queueTail = 0;
        }
        if (queueTail == queueHead) {
            queueHead++;
            if (queueHead == 16) {
                queueHead = 0;
            }
        }
    }

    /**
     * Marks both actions held (3). Digit actions 11 to 20 append digits 0 to 9 to cheatCode, using
     * the first action when it is a digit and the second otherwise; action 10 resets the code to 0
     * and any other key sets it to -1, which further digits only make more negative, so no code
     * can match again until action 10. If Hud.dispatchKey takes an action, its state is cleared so
     * game code does not also see it.
     */
    private static void onKeyDown(int key) {
        int nextCode;
        byte[] actions = findKeyMapping(Math.abs(key));
        keyState[actions[0]] = 3;
        keyState[actions[1]] = 3;
        if (actions[0] == 10 || actions[1] == 10) {
            nextCode = 0;
        } else if (actions[0] >= 11 && actions[0] <= 20) {
            cheatCode *= 10;
            nextCode = cheatCode + (actions[0] - 11);
        } else if (actions[1] < 11 || actions[1] > 20) {
            nextCode = -1;
        } else {
            cheatCode *= 10;
            nextCode = cheatCode + (actions[1] - 11);
        }
        cheatCode = nextCode;
        if (Hud.dispatchKey(actions[0])) {
            keyState[actions[0]] = 0;
        }
        if (Hud.dispatchKey(actions[1])) {
            keyState[actions[1]] = 0;
        }
    }

    /**
     * Turns a held 3 into 2 and leaves 0 as 0, so a consumed key does not come back;
     * clearReleasedKeys removes the 2 at the start of the next frame.
     */
    private static void onKeyUp(int key) {
        byte[] actions = findKeyMapping(Math.abs(key));
        keyState[actions[0]] = (byte) (keyState[actions[0]] & 2);
        keyState[actions[1]] = (byte) (keyState[actions[1]] & 2);
    }

    /**
     * Reads without clearing, so the same press is seen on every frame while the key is held.
     */
    public static final boolean isKeyPressed(int key) {
        if (keyState[key] != 0) {
            return true;
        }
        return false;
    }

    /**
     * Reads and clears, so one press triggers once even if the key stays held; the action only
     * fires again after a new press.
     */
    public static final boolean consumeKey(int key) {
        boolean pressed = keyState[key] != 0;
        keyState[key] = 0;
        return pressed;
    }

    public static void clearKey(int key) {
        keyState[key] = 0;
    }

    public static void clearKeyStates() {
        for (int i = 0; i < keyStateSize; i++) {
            keyState[i] = 0;
        }
    }

    private static void clearReleasedKeys() {
        for (int i = 0; i < keyStateSize; i++) {
            if (keyState[i] == 2) {
                keyState[i] = 0;
            }
        }
    }

    /**
     * Fills the screen and draws three bands at the top, mirrored at the bottom, sized by screen
     * height, and returns the y just below the innermost top band. Example for 320 px: a 51 px
     * band, a 9 px band from y 52 and a 6 px band from y 67, so 73 is returned.
     */
    private static int drawBackground(Graphics g) {
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setColor(5596757);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setColor(2245666);
        int h = GameScreen.screenHeight * 16 / 100;
        g.fillRect(0, 0, GameScreen.screenWidth, h);
        g.fillRect(0, GameScreen.screenHeight - h, GameScreen.screenWidth, h);
        int bandY = h + 1;
        int h2 = GameScreen.screenHeight * 3 / 100;
        g.fillRect(0, bandY, GameScreen.screenWidth, h2);
        g.fillRect(0, GameScreen.screenHeight - (bandY + h2), GameScreen.screenWidth, h2);
        int bandY2 = bandY + h2 + (GameScreen.screenHeight * 2 / 100);
        int h4 = GameScreen.screenHeight * 2 / 100;
        g.fillRect(0, bandY2, GameScreen.screenWidth, h4);
        g.fillRect(0, GameScreen.screenHeight - (bandY2 + h4), GameScreen.screenWidth, h4);
        return bandY2 + h4;
    }

    /**
     * Sizes the bar from the screen: 80 % wide from 10 % in, at 90 % down, 4 % high but at least 5
     * px. The fill is 78 % wide and 2 % high (at least 4), trimmed by one when needed so the
     * margins on both sides match. Example for 240 x 320: the bar is 192 px from x 24 and 12 px
     * from y 288; a fill width of 187 leaves an odd margin of 5, so it becomes 186 and starts at
     * 27; the fill height of 6 starts at 291.
     */
    private static void computeLayout() {
        barWidth = GameScreen.screenWidth * 80 / 100;
        barHeight = GameScreen.screenHeight * 4 / 100;
        if (barHeight < 5) {
            barHeight = 5;
        }
        barLeft = GameScreen.screenWidth * 10 / 100;
        barTop = GameScreen.screenHeight * 90 / 100;
        fillWidth = GameScreen.screenWidth * 78 / 100;
        if (fillWidth > barWidth - 2) {
            fillWidth = barWidth - 4;
        } else if ((barWidth - fillWidth) % 2 != 0) {
            fillWidth--;
        }
        fillLeft = barLeft + ((barWidth - fillWidth) >> 1);
        fillHeight = GameScreen.screenHeight * 2 / 100;
        if (fillHeight < 4) {
            fillHeight = 4;
        }
        if (fillHeight > barHeight - 2) {
            fillHeight = barHeight - 4;
        } else if ((barHeight - fillHeight) % 2 != 0) {
            fillHeight--;
        }
        fillTop = barTop + ((barHeight - fillHeight) >> 1);
    }

    // Draws the bar fill bottom-up as a colour gradient
    private static void drawProgressBar(Graphics g, int progress, int yOffset) {
        // Progress is clamped to 0..100 and sets the fill width in proportion: at 50 % a 186 px
        // fill draws 93 px. The bottom row is darkest, up to three rows above it get lighter
        // colours, and every remaining row up to the top uses the lightest.
        if (progress > 100) {
            progress = 100;
        }
        if (progress < 0) {
            progress = 0;
        }
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setColor(0);
        g.drawRect(barLeft, barTop + yOffset, barWidth, barHeight);
        int fillWidthPx = (progress * fillWidth) / 100;
        if (fillWidthPx > 0) {
            int fillRight = fillLeft + fillWidthPx;
            int top = fillTop + yOffset;
            int bottom = fillHeight + top;
            g.setColor(153, 34, 0);
            int y = bottom;
            g.drawLine(fillLeft, y, fillRight + 1, y);
            int y2 = bottom - 1;
            if (y2 > top) {
                g.setColor(204, 85, 0);
                g.drawLine(fillLeft, y2, fillRight + 1, y2);
                y2--;
            }
            if (y2 > top) {
                g.setColor(238, 119, 0);
                g.drawLine(fillLeft, y2, fillRight + 1, y2);
                y2--;
            }
            if (y2 > top) {
                g.setColor(255, 153, 17);
                g.drawLine(fillLeft, y2, fillRight + 1, y2);
                y2--;
            }
            while (y2 >= top) {
                g.setColor(255, 204, 0);
                g.drawLine(fillLeft, y2, fillRight + 1, y2);
                y2--;
            }
        }
    }

    /**
     * Loads sprite sheet 0 from font.png and font.dat only once; fontHeight caches its height for
     * layout code.
     */
    private static void loadFont() {
        if (fontLoaded) {
            return;
        }
        loadSpriteSheet(0, "font", false);
        font = new BitmapFont(0);
        fontHeight = (byte) font.getHeight();
        fontLoaded = true;
    }

    /**
     * Codes 130, 8203 and 173 are break markers used by wrapText and take no width; 160 counts as
     * a space. A character's font frame is its index in the glyph list, and since the list has no
     * space, spaces and any other unlisted character take 2 px.
     */
    private static int getCharWidth(char c) {
        if (c == 130 || c == 8203 || c == 173) {
            return 0;
        }
        if (c == 160) {
            c = ' ';
        }
        int idx = "0123456789'\",()/\\?¿.:!¡+-#%$@©ºABCDEFGHIJKLMNOPQRSTUVWXYZßÂÊÎÔÛÁÉÍÓÚÀÈÌÒÙÄËÏÖÜÑÇçabcdefghijklmnopqrstuvwxyzâêîôûáéíóúàèìòùäëïöüñ_;«»„®’“£&€ª".indexOf(c);
        if (idx == -1) {
            return 2;
        }
        font.frame = idx;
        return font.getFrameWidth();
    }

    public static int scaleByFontWidth(int pixels) {
        return pixels * font.getWidth();
    }

    public static int getFontHeight() {
        return font.getHeight();
    }

    /**
     * Sums the glyph widths plus one pixel between each pair of characters, matching the spacing
     * drawChars uses. Example: two glyphs of 5 and 6 px give 12; an empty string gives -1.
     */
    public static int getStringWidth(String str) {
        int width = str.length() - 1;
        int i = str.length();
        while (true) {
            if (i-- <= 0) {
                return width;
            }
            width += getCharWidth(str.charAt(i));
        }
    }

    // Replaces "$n" placeholders with args[n]
    public static final String formatString(String template, String[] args) {
        String result = template;
        // Null or empty args return the template unchanged. Only a single digit below args.length
        // is replaced; anything else after '$' stays in the text. Example: "Round $0" with {"3"}
        // appends "Round ", then "3", giving "Round 3".
        if (args != null && args.length > 0) {
            char[] chars = template.toCharArray();
            int charCount = chars.length;
            boolean expectDigit = false;
            StringBuffer sb = new StringBuffer();
            int outPos = 0;
            for (int i = 0; i < charCount; i++) {
                char c = chars[i];
                if (c == '$') {
                    expectDigit = true;
                } else if (expectDigit && c >= '0' && c <= '9' && c - '0' < args.length) {
                    sb.append(chars, outPos, i - 1 - outPos);
                    String arg = args[c - '0'];
                    sb.append(arg.substring(0, arg.length()));
                    outPos = i + 1;
                    expectDigit = false;
                }
            }
            sb.append(chars, outPos, charCount - outPos);
            char[] out = new char[sb.length()];
            sb.getChars(0, sb.length(), out, 0);
            result = sb.toString();
        }
        return result;
    }

    // Splits text into lines no wider than maxWidth, breaking at spaces, hyphens and soft breaks
    public static String[] wrapText(String text, int maxWidth, String[] args) {
        char ch;
        // Returns null for null text or a width of 0 or less. A space is appended so the last word
        // is handled like the others. Words build up character by character and join the line at
        // each space or newline while the line still fits; a newline also ends the line.
        if (text == null || maxWidth <= 0) {
            return null;
        }
        String formatted = formatString(text, args);
        char[] chars = new StringBuffer().append(formatted).append(' ').toString().toCharArray();
        int len = chars.length;
        String[] lines = new String[50];
        int lineCount = 0;
        StringBuffer line = new StringBuffer();
        StringBuffer word = new StringBuffer();
        int[] breakPos = new int[5];
        char[] breakChar = new char[5];
        int breakLen = 0;
        for (int i = 0; i < len; i++) {
            switch (ch = chars[i]) {
                case 10:
                case 32:
                    if (getStringWidth(new StringBuffer().append(line.toString()).append(' ').append(word.toString()).toString()) <= maxWidth) {
                        if (ch == 10) {
                            line.append(word.toString());
                            lines[lineCount++] = line.toString();
                        }
                        if (ch == 32) {
                            line.append(word.toString());
                            line.append(' ');
                        } else if (ch == 10) {
                            line.setLength(0);
                        }
                        word.setLength(0);
                        if (breakLen > 0) {
                            for (int k = 0; k < 5; k++) {
                                breakPos[k] = 0;
                                breakChar[k] = ' ';
                            }
                            breakLen = 0;
                        }
                        break;
                    } else {
                        // When the word does not fit, the last recorded break point whose front
                        // part fits is used: a hyphen or soft hyphen (173) only if a '-' also
                        // fits, the soft hyphen adding the visible '-', while 130 and 8203 split
                        // without a mark. The line is then emitted, and a word still wider than
                        // maxWidth is cut into lines character by character.
                        if (breakLen > 0) {
                            for (int k2 = breakLen - 1; k2 >= 0; k2--) {
                                if (getStringWidth(new StringBuffer().append(line.toString()).append(' ').append(word.toString().substring(0, breakPos[k2])).toString()) <= maxWidth) {
                                    switch (breakChar[k2]) {
                                        case '-':
                                        case 173:
                                            if (getStringWidth(new StringBuffer().append(line.toString()).append(' ').append(word.toString().substring(0, breakPos[k2])).append('-').toString()) <= maxWidth) {
                                                line.append(word.toString().substring(0, breakPos[k2]));
                                                if (breakChar[k2] == 173) {
                                                    line.append('-');
                                                }
                                                word.delete(0, breakPos[k2]);
                                                break;
                                            } else {
                                                break;
                                            }
                                        case 130:
                                        case 8203:
                                            line.append(word.toString().substring(0, breakPos[k2]));
                                            word.delete(0, breakPos[k2]);
                                            break;
                                    }
                                    break;
                                }
                            }
                        }
                        lines[lineCount++] = line.toString();
                        if (ch == ' ') {
                            line.setLength(0);
                            if (getStringWidth(word.toString()) > maxWidth) {
                                char[] wChars = word.toString().toCharArray();
                                StringBuffer temp = new StringBuffer();
                                for (int k3 = 0; k3 < wChars.length; k3++) {
                                    if (getStringWidth(new StringBuffer().append(temp.toString()).append(wChars[k3]).toString()) > maxWidth) {
                                        lines[lineCount++] = temp.toString();
                                        temp.setLength(0);
                                    }
                                    temp.append(wChars[k3]);
                                }
                                if (temp.length() > 0) {
                                    word = temp;
                                }
                            }
                        } else if (ch == 10) {
                            // At a newline the leftover word gets a line of its own.
                            lines[lineCount++] = word.toString();
                        }
                        if (ch == ' ') {
                            line.append(word.toString());
                            line.append(' ');
                        } else if (ch == 10) {
                            line.setLength(0);
                        }
                        word.setLength(0);
                        if (breakLen > 0) {
                            for (int k4 = 0; k4 < 5; k4++) {
                                breakPos[k4] = 0;
                                breakChar[k4] = ' ';
                            }
                            breakLen = 0;
                        }
                    }
                    break;
                case 45:
                    word.append(ch);
                    // A hyphen at the start or right after a space is kept as plain text.
                    // Otherwise it falls through and also becomes a break point.
                    if (i == 0 || chars[i - 1] == ' ') {
                        break;
                    }
                // The zero-width markers are not added to the word; only their position is
                // recorded, as the word's length so far.
                case 130:
                case 173:
                case 8203:
                    // The break point arrays grow by five when a word holds more.
                    if (breakLen == breakPos.length) {
                        int[] tmpPos = breakPos;
                        breakPos = new int[breakLen + 5];
                        System.arraycopy(tmpPos, 0, breakPos, 0, breakLen);
                        char[] tmpChar = breakChar;
                        breakChar = new char[breakLen + 5];
                        System.arraycopy(tmpChar, 0, breakChar, 0, breakLen);
                    }
                    breakPos[breakLen] = word.length();
                    breakChar[breakLen] = ch;
                    breakLen++;
                    break;
                // A non-breaking space is stored as a plain space inside the word, so it never
                // becomes a wrapping point.
                case 160:
                    ch = ' ';
                default:
                    word.append(ch);
                    break;
            }
            // The line array is grown by 20 entries once it gets within two slots of full.
            if (lineCount + 2 >= lines.length) {
                String[] tmp = lines;
                lines = new String[lineCount + 20];
                System.arraycopy(tmp, 0, lines, 0, lineCount);
            }
        }
        // Whatever remains is the last line, dropped if it holds only spaces; the result is copied
        // into an array of exactly lineCount entries.
        line.append(word.toString());
        if (line.toString().trim().length() > 0) {
            lines[lineCount++] = line.toString();
        }
        String[] trimmed = new String[lineCount];
        System.arraycopy(lines, 0, trimmed, 0, lineCount);
        return trimmed;
    }

    public static void drawScreenCenteredText(Graphics g, String str, int y) {
        drawCenteredText(g, str, GameScreen.screenWidth >> 1, y);
    }

    /**
     * Width is measured as in getStringWidth, and the text starts half of it left of centerX.
     * Example: a width of 41 at centerX 120 starts at x 100.
     */
    public static void drawCenteredText(Graphics g, String str, int centerX, int y) {
        int totalWidth = 0;
        int i = str.length() - 1;
        while (i >= 0) {
            totalWidth += getCharWidth(str.charAt(i));
            i--;
        }
        drawChars(g, str.toCharArray(), centerX - ((totalWidth + str.length() - 1) >> 1), y);
    }

    public static void drawText(Graphics g, String str, int x, int y) {
        drawChars(g, str.toCharArray(), x, y);
    }

    /**
     * Each glyph advances the pen by its width plus one pixel; the clip rectangle is saved first
     * and restored afterwards, so the caller's clip is left as it was.
     */
    public static void drawChars(Graphics g, char[] chars, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int cx = x;
        for (char c : chars) {
            cx += drawChar(g, c, cx, y) + 1;
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Mirrors getCharWidth: markers draw nothing and return 0, unlisted characters draw nothing
     * and return 2, and listed ones select their font frame, draw at x, y and return the glyph
     * width.
     */
    private static int drawChar(Graphics g, char c, int x, int y) {
        if (c == 130 || c == 8203 || c == 173) {
            return 0;
        }
        if (c == 160) {
            c = ' ';
        }
        int idx = "0123456789'\",()/\\?¿.:!¡+-#%$@©ºABCDEFGHIJKLMNOPQRSTUVWXYZßÂÊÎÔÛÁÉÍÓÚÀÈÌÒÙÄËÏÖÜÑÇçabcdefghijklmnopqrstuvwxyzâêîôûáéíóúàèìòùäëïöüñ_;«»„®’“£&€ª".indexOf(c);
        if (idx == -1) {
            return 2;
        }
        font.frame = idx;
        int w = font.getFrameWidth();
        font.x = x;
        font.y = y;
        font.draw(g);
        return w;
    }

    /**
     * Does nothing while a full table is loaded. languageId 1 to 5 picks EN, FR, IT, DE or ES,
     * with 0 and any other value giving EN. The file is opened only to test that it exists; if it
     * cannot be opened, English is used and languageId becomes 1.
     */
    public static void loadLanguage() {
        if (stringsLoaded) {
            return;
        }
        language = "EN";
        switch (languageId) {
            case 1:
                language = "EN";
                break;
            case 2:
                language = "FR";
                break;
            case 3:
                language = "IT";
                break;
            case 4:
                language = "DE";
                break;
            case 5:
                language = "ES";
                break;
            default:
                language = "EN";
                break;
        }
        InputStream is = null;
        try {
            is = PackedResources.openStream(new StringBuffer().append(language).append(".bin").toString());
            if (is == null) {
                language = "EN";
                languageId = 1;
            }
        } catch (Throwable th) {
            language = "EN";
            languageId = 1;
        }
        if (is != null) {
            try {
                is.close();
            } catch (Throwable th2) {
            }
        }
        loadStringData(language);
        stringsLoaded = true;
    }

    // Decodes a UTF-8 encoded string from the loaded string table
    public static String getString(int id) {
        try {
            short len = stringLengths[id];
            int src = stringOffsets[id];
            int end = src + len;
            char[] chars = new char[len];
            int dst = 0;
            while (src < end) {
                // Bytes below 128 are single characters, lead bytes below 224 start a two-byte
                // sequence and the rest a three-byte one. Example: 0xC3 0xA9 gives (0x03 << 6) |
                // 0x29 = 0xE9, an e with acute accent. An unknown id or any other error returns an
                // empty string, as ids of 33 or more do while the table is trimmed.
                int code = stringData[src] & 0xff;
                if (code >= 128) {
                    if (code < 224) {
                        code = ((code & 31) << 6) | (stringData[src + 1] & 63);
                        src += 2;
                    } else {
                        code = ((code & 15) << 12) | ((stringData[src + 1] & 63) << 6) | (stringData[src + 2] & 63);
                        src += 3;
                    }
                } else {
                    src++;
                }
                chars[dst] = (char) code;
                dst++;
            }
            return new String(chars, 0, dst);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Clearing stringsLoaded makes the next loadLanguage read the table again.
     */
    public static void unloadStrings() {
        stringData = null;
        stringOffsets = null;
        stringLengths = null;
        stringCount = 0;
        stringsLoaded = false;
        System.gc();
    }

    // Keeps only the first 33 strings while a level is loaded
    private static void trimStringTables() {
        // loadStringData stores entries in id order from offset 0, so the first 33 entries are
        // exactly the first totalLen bytes. stringsLoaded is cleared so the next loadLanguage
        // reloads the full table.
        stringCount = 33;
        int totalLen = 0;
        for (int i = 0; i < 33; i++) {
            totalLen += stringLengths[i];
        }
        byte[] compact = stringData;
        stringData = new byte[totalLen];
        System.arraycopy(compact, 0, stringData, 0, totalLen);
        short[] offsets = stringOffsets;
        stringOffsets = new short[33];
        System.arraycopy(offsets, 0, stringOffsets, 0, 33);
        short[] lengths = stringLengths;
        stringLengths = new short[33];
        System.arraycopy(lengths, 0, stringLengths, 0, 33);
        stringsLoaded = false;
    }

    /**
     * Reads record 1 of the game's record store. If the store or record is missing, raw stays
     * null, building the stream throws and false is returned with no field changed. Fields read
     * before a failure keep their new values, and true is returned only when every field was read.
     */
    private static boolean loadSaveData(boolean loadSound, boolean loadScores) {
        boolean ok = false;
        byte[] raw = null;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("MetalSlug3", false);
            raw = store.getRecord(1);
        } catch (Throwable th) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Throwable th) {
                }
            }
        }
        DataInputStream data = null;
        try {
            data = new DataInputStream(new ByteArrayInputStream(raw));
            // Record layout, in order: language byte, sound flag, difficulty, three saved
            // progress ints, three CheckpointData ints, maxRound, completedFirst, then five
            // name/score pairs.
            languageId = data.readByte();
            // A value that is not wanted is still read, keeping the stream in step with the
            // layout.
            if (loadSound) {
                soundEnabled = data.readBoolean();
            } else {
                data.readBoolean();
            }
            difficulty = data.readInt();
            currentCheckpoint = data.readInt();
            // Progress is loaded into both the current and the saved fields.
            savedCheckpoint = currentCheckpoint;
            currentRound = data.readInt();
            savedRound = currentRound;
            currentScore = data.readInt();
            savedScore = currentScore;
            CheckpointData.savedCheckpoint = data.readInt();
            CheckpointData.savedRound = data.readInt();
            CheckpointData.savedScore = data.readInt();
            maxRound = data.readInt();
            completedFirst = data.readBoolean();
            // The scores come last, so skipping them leaves nothing needed unread.
            if (loadScores) {
                for (int i = 0; i < highScoreNames.length; i++) {
                    highScoreNames[i] = data.readUTF();
                    highScores[i] = data.readInt();
                }
            }
            ok = true;
            data.close();
            return ok;
        } catch (Throwable th2) {
            return ok;
        } finally {
            if (data != null) {
                try {
                    data.close();
                } catch (Throwable th3) {
                }
            }
        }
    }

    /**
     * Writes the fields in the exact order loadSaveData reads them, so the two must change
     * together. The saved fields are written, not the current ones, so progress only reaches the
     * record after saveProgress copies it.
     */
    public static boolean saveSaveData() {
        boolean ok = false;
        if (saveFailed) {
            return false;
        }
        byte[] raw = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            out.writeByte(languageId);
            out.writeBoolean(soundEnabled);
            out.writeInt(difficulty);
            out.writeInt(savedCheckpoint);
            out.writeInt(savedRound);
            out.writeInt(savedScore);
            out.writeInt(CheckpointData.savedCheckpoint);
            out.writeInt(CheckpointData.savedRound);
            out.writeInt(CheckpointData.savedScore);
            out.writeInt(maxRound);
            out.writeBoolean(completedFirst);
            for (int i = 0; i < highScoreNames.length; i++) {
                out.writeUTF(highScoreNames[i]);
                out.writeInt(highScores[i]);
            }
            out.flush();
            raw = baos.toByteArray();
            out.close();
        } catch (Throwable th) {
        }
        try {
            RecordStore store = RecordStore.openRecordStore("MetalSlug3", true);
            try {
                if (store != null) {
                    // An empty store gets the record through addRecord, which gives it id 1 in a
                    // new store; later saves overwrite record 1.
                    if (store.getNumRecords() > 0) {
                        store.setRecord(1, raw, 0, raw.length);
                    } else {
                        store.addRecord(raw, 0, raw.length);
                    }
                }
                ok = true;
            } catch (Throwable th) {
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
        // After one failed write no further saves are attempted
        if (!ok) {
            saveFailed = true;
        }
        return ok;
    }

    /**
     * Loads the go image, sprite sheets 24 (hudfont) and 14 (items, with offsets 30 and 34) and
     * the HUD font built on sheet 24; any error is swallowed and leaves the rest unloaded.
     */
    private static void loadAssets() {
        try {
            goImage = PackedResources.loadImage("go.png");
            loadSpriteSheet(24, "hudfont", false);
            loadSpriteSheetAt(14, "items", false, 30, 34);
            hudFont = new BitmapFont(24);
        } catch (Throwable e) {
        }
    }

    private static void loadSpriteSheet(int i, String name, boolean transparent) {
        loadSpriteSheetAt(i, name, transparent, 0, 0);
    }

    /**
     * Loads name.png as the sheet and passes it with the name.dat stream and the offsets to
     * BitmapFont.load for slot i; an IOException leaves the slot unloaded.
     */
    public static void loadSpriteSheetAt(int i, String name, boolean transparent, int offsetX, int offsetY) {
        String frameFile = new StringBuffer().append(name).append(".png").toString();
        String animFile = new StringBuffer().append(name).append(".dat").toString();
        try {
            Image sheet = PackedResources.loadImage(frameFile);
            DataInputStream dataStream = PackedResources.openStream(animFile);
            try {
                BitmapFont.load(i, sheet, dataStream, offsetX, offsetY);
            } finally {
                dataStream.close();
            }
        } catch (IOException e) {
        }
    }

    // Reads the string table: a count, then length-prefixed UTF-8 entries
    private static byte[] loadStringData(String fileBase) {
        // Entries are packed into a buffer that starts at 4096 bytes and grows by 2048 when the
        // next entry would reach capacity. Offsets and the running total are shorts, so the whole
        // table must stay under 32768 bytes. A read error keeps the entries read so far, and the
        // result is copied into an array of exactly the bytes written.
        int capacity = 4096;
        byte[] buf = null;
        short written = 0;
        DataInputStream ds = null;
        try {
            ds = PackedResources.openStream(new StringBuffer().append(fileBase).append(".bin").toString());
            buf = new byte[4096];
            stringCount = ds.readShort();
            stringOffsets = new short[stringCount];
            stringLengths = new short[stringCount];
            for (int i = 0; i < stringCount; i++) {
                short entryLen = ds.readShort();
                if (written + entryLen >= capacity) {
                    capacity += 2048;
                    byte[] grown = new byte[capacity];
                    System.arraycopy(buf, 0, grown, 0, written);
                    buf = grown;
                }
                stringOffsets[i] = written;
                stringLengths[i] = entryLen;
                for (int j = 0; j < entryLen; j++) {
                    buf[written++] = ds.readByte();
                }
            }
        } catch (Throwable it) {
        }
        try {
            ds.close();
        } catch (Exception ex) {
        }
        stringData = new byte[written];
        System.arraycopy(buf, 0, stringData, 0, written);
        return stringData;
    }

    // The first line holds the number of lines that follow
    private static String[] readLines(String fileName) {
        // Bytes become characters one to one, carriage returns are skipped and a line feed ends a
        // line, so every line, the last included, must end with one. Reading stops after the
        // promised number of lines; an IOException, including running out of data, ends it early
        // and returns what was filled.
        String[] lines = null;
        int lineCount = -1;
        int lineIdx = 0;
        StringBuffer word = new StringBuffer();
        try {
            DataInputStream ds = PackedResources.openStream(fileName);
            try {
                while (lineIdx != lineCount) {
                    boolean endOfLine = false;
                    word.setLength(0);
                    while (!endOfLine) {
                        byte b = ds.readByte();
                        switch (b) {
                            case 10:
                                endOfLine = true;
                                break;
                            case 13:
                                break;
                            default:
                                word.append((char) (b & 0xff));
                                break;
                        }
                    }
                    if (lineCount == -1) {
                        lines = new String[lineCount = Integer.parseInt(word.toString().trim())];
                        continue;
                    }
                    lines[lineIdx++] = word.toString();
                }
            } finally {
                if (ds != null) {
                    ds.close();
                }
            }
        } catch (IOException e) {
        }
        return lines;
    }

    /**
     * Y of the text row just above the bottom edge, leaving two pixels of margin.
     */
    public static int getBottomY() {
        return GameScreen.screenHeight - (fontHeight + 2);
    }

    /**
     * Left-pads with zeros to at least w characters: 7 with w 3 gives "007"; longer numbers are
     * returned as they are.
     */
    public static String padNumber(int num, int w) {
        String s = String.valueOf(num);
        while (s.length() < w) {
            s = new StringBuffer().append("0").append(s).toString();
        }
        return s;
    }
}
