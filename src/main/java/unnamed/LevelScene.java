package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The level that GameCanvas loads, runs, draws and leaves: a soldier walks right through a round,
 * holding at each wave of the round's kinds and at its last fight. Positions are 20.12 fixed
 * point, in pixels: x in the world, heights above the ground line. Speeds are per 100 ms step and
 * scale with GameCanvas.timeScale.
 */
public final class LevelScene {
    // The round's kinds use BitmapFont slots from here on (one per entry of PierData.pierNames).
    private static final int KIND_SLOT = 1;
    /**
     * Three waves of three each. A wave only comes once the last one is gone, so at most three
     * enemies are out, within MAX_ENEMIES.
     */
    private static final int WAVES = 3;
    private static final int WAVE_SIZE = 3;
    private static final int MAX_ENEMIES = 8;
    private static final int MAX_SHOTS = 6;
    /**
     * Waves come at view positions 150, 300 and 450 px, and the last fight at 600.
     */
    private static final int WAVE_SPACING = FixedMath.toFixed(150);
    private static final int ROUND_LENGTH = FixedMath.toFixed(600);
    private static final int PLAYER_SPEED = FixedMath.toFixed(8);
    /**
     * At a timeScale of one step, a jump climbs 20, 35, 45 and 50 px, then falls 50, 45, 35 and
     * 20, and lands on the ninth step.
     */
    private static final int JUMP_SPEED = FixedMath.toFixed(20);
    private static final int GRAVITY = FixedMath.toFixed(5);
    private static final int SHOT_SPEED = FixedMath.toFixed(24);
    // One shot a 100 ms step while fire is held: fire goes by the same clock as the speeds.
    private static final int SHOT_INTERVAL = FixedMath.toFixed(1);
    // Two shots beat the strongest kinds (500), so a wave or last fight that comes in at the
    // round's speed falls before it reaches a player who stands and fires.
    private static final int SHOT_DAMAGE = 250;
    private static final int PLAYER_WIDTH = 14;
    private static final int PLAYER_HEIGHT = 24;
    private static final int GUN_HEIGHT = 14;
    /**
     * 0 while playing, 1 for the clear sequence and 2 for the death sequence. Both sequences end
     * when timers[4] reaches 0.
     */
    public static int sceneState = 0;
    public static int tickIndex;
    public static boolean ready;
    public static boolean waiting;
    public static int score;
    public static int savedScore;
    /**
     * -1 when no last fight is out, the enemy slot while it is out, and -2 once it is beaten.
     */
    public static int bossLock = -1;
    /**
     * -1 when no wave is out, else the number of the wave still alive.
     */
    public static int spawnGroupActive = -1;
    public static int weapon;
    public static int ammo;
    private static int gauge;
    private static int loadPart;
    private static int frameCount;
    /**
     * Indexed by kind, and only filled for the kinds the round's layout lists.
     */
    private static BitmapFont[] kindSprites = new BitmapFont[PierData.pierNames.length];
    private static BitmapFont weaponIcon;
    private static int viewWidth;
    private static int viewTop;
    private static int followLine;
    private static int groundY;
    private static int gaugeX;
    private static int gaugeWidth;
    private static int weaponX;
    private static int viewX;
    private static int playerX;
    private static int playerHeight;
    private static int playerSpeedY;
    private static int shotCooldown;
    private static int nextWave;
    private static int[] enemyKind = new int[MAX_ENEMIES];
    private static int[] enemyX = new int[MAX_ENEMIES];
    private static int[] enemyHeight = new int[MAX_ENEMIES];
    private static int[] enemyHealth = new int[MAX_ENEMIES];
    private static boolean[] enemyAlive = new boolean[MAX_ENEMIES];
    private static int[] shotX = new int[MAX_SHOTS];
    private static int[] shotHeight = new int[MAX_SHOTS];
    private static boolean[] shotAlive = new boolean[MAX_SHOTS];

    /**
     * Loading starts again from the layout's first slot. The level stays unready until a start.
     */
    public LevelScene() {
        loadPart = 0;
        ready = false;
    }

    private static short[] layout() {
        return PierData.pierLayouts[GameCanvas.currentRound - 1];
    }

    /**
     * One part of the round per call: the sheets of the kinds its layout lists, one layout slot a
     * call, then what the level takes from the screen's size.
     */
    public static void handleStateChange() {
        short[] kinds = layout();
        // Each of the layout's slots takes one call, and one more call sets up the view. A round
        // takes length + 1 calls, each adding 7 to the progress.
        if (loadPart < kinds.length) {
            int kind = kinds[loadPart];
            if (kind != -1) {
                // Kind k goes to slot KIND_SLOT + k. releaseResources unloads slots 1 to
                // pierNames.length, so the weapon icon's slot 14 stays loaded only while there are
                // 13 kinds or fewer.
                GameCanvas.loadSpriteSheetAt(KIND_SLOT + kind, PierData.pierNames[kind], true, 0, 0);
                kindSprites[kind] = new BitmapFont(KIND_SLOT + kind);
            }
        } else {
            setupViewport();
            setupFollowY();
            setupGroundOffset();
            initHud();
        }
        loadPart++;
        GameCanvas.loadProgress += 7;
    }

    // A fresh start of the round: the score it starts with, a full gauge and the first weapon.
    public static void restartLevel() {
        score = GameCanvas.currentScore;
        resetAmmo();
        startRound();
    }

    // The next round after a clear keeps the weapon and its ammo.
    public static void resetLevel() {
        score = GameCanvas.currentScore;
        startRound();
    }

    /**
     * Resets everything a round holds, while the sheets stay loaded.
     */
    private static void startRound() {
        savedScore = score;
        gauge = GameData.fullGauge[GameCanvas.difficulty];
        sceneState = 0;
        waiting = false;
        viewX = 0;
        // followLine comes from the last load part, so loading must be done before a start.
        playerX = followLine;
        playerHeight = 0;
        playerSpeedY = 0;
        nextWave = 0;
        spawnGroupActive = -1;
        bossLock = -1;
        frameCount = 0;
        for (int i = 0; i < MAX_ENEMIES; i++) {
            enemyAlive[i] = false;
        }
        for (int i = 0; i < MAX_SHOTS; i++) {
            shotAlive[i] = false;
        }
        // Set last: update and render do nothing until this is true.
        ready = true;
    }

    public static void releaseResources() {
        ready = false;
        // Every kind's slot is unloaded, loaded or not. ready goes false first, so update and
        // render stop touching the sprites.
        for (int i = 0; i < kindSprites.length; i++) {
            if (kindSprites[i] != null) {
                kindSprites[i].release();
                kindSprites[i] = null;
            }
            BitmapFont.unload(KIND_SLOT + i);
        }
        weaponIcon = null;
    }

    public static void resetAmmo() {
        weapon = 0;
        ammo = GameData.weaponAmmo[0];
    }

    public static void startStageClear() {
        sceneState = 1;
        GameCanvas.timers[4] = 2000;
    }

    // What hits the player takes its power off the gauge; an empty gauge starts the death sequence.
    public static void reduceGauge(int amount) {
        // No hit counts during the grace after a hit, with debugFlags[1] set, or outside play.
        if (waiting || GameCanvas.debugFlags[1] || sceneState != 0) {
            return;
        }
        gauge -= amount;
        waiting = true;
        // update clears waiting once timers[3] runs down to 0.
        GameCanvas.timers[3] = 1000;
        // Clamped to 0 so the HUD bar's width never goes negative.
        if (gauge <= 0) {
            gauge = 0;
            sceneState = 2;
            GameCanvas.timers[4] = 2000;
        }
    }

    /**
     * Both the speed and timeScale are 20.12, so at timeScale toFixed(1) the speed is used as it
     * is.
     */
    private static int scaled(int speed) {
        return FixedMath.multiplyFixed(speed, GameCanvas.timeScale);
    }

    public static void update() {
        if (!ready) {
            return;
        }
        frameCount++;
        // Once a sequence runs, nothing moves; only its timer is watched.
        if (sceneState != 0) {
            if (GameCanvas.timers[4] == 0) {
                finishSequence();
            }
            return;
        }
        // Key 6 leaves for Hud screen 1 and gameState 3 before anything moves this step.
        if (GameCanvas.consumeKey(6)) {
            Hud.showScreen(1);
            GameCanvas.gameState = 3;
            return;
        }
        if (waiting && GameCanvas.timers[3] == 0) {
            waiting = false;
        }
        movePlayer();
        // The cooldown runs by the same clock as SHOT_INTERVAL. With fire released it stops at 0,
        // so the next press fires at once. Held at timeScale 1 from rest, the cooldown goes 0 to
        // -1, then shots fire at -1 and 0, leaving 1; after that one shot a step.
        shotCooldown -= GameCanvas.timeScale;
        if (!GameCanvas.isKeyPressed(5)) {
            shotCooldown = Math.max(shotCooldown, 0);
        }
        // A shot with no free slot is not fired, but its interval still passes.
        for (; GameCanvas.isKeyPressed(5) && shotCooldown <= 0; shotCooldown += SHOT_INTERVAL) {
            fire();
        }
        moveShots();
        moveEnemies();
        spawn();
        savedScore = score;
    }

    private static void finishSequence() {
        savedScore = score;
        ready = false;
        // A clear moves to the next round. A death goes back one checkpoint while there is one,
        // else to the menu.
        if (sceneState == 1) {
            GameCanvas.advanceRound();
        } else if (GameCanvas.currentCheckpoint > 0) {
            GameCanvas.currentCheckpoint--;
            GameCanvas.restartFromCheckpoint();
        } else {
            GameCanvas.quitToMenu();
        }
    }

    private static void movePlayer() {
        if (GameCanvas.isKeyPressed(3)) {
            playerX -= scaled(PLAYER_SPEED);
        }
        if (GameCanvas.isKeyPressed(4)) {
            playerX += scaled(PLAYER_SPEED);
        }
        // Jumps only start from the ground.
        if (GameCanvas.isKeyPressed(1) && playerHeight == 0) {
            playerSpeedY = JUMP_SPEED;
        }
        playerHeight += scaled(playerSpeedY);
        playerSpeedY -= scaled(GRAVITY);
        // Landing zeroes the speed too, so holding the key jumps again on the next step.
        if (playerHeight <= 0) {
            playerHeight = 0;
            playerSpeedY = 0;
        }
        // The view follows the player, except while a wave or the last fight holds it.
        if (spawnGroupActive == -1 && bossLock < 0 && playerX - followLine > viewX) {
            // The view only moves forward and stops at ROUND_LENGTH.
            viewX = Math.min(playerX - followLine, ROUND_LENGTH);
        }
        // The player is kept inside the view, from its left edge to its right edge less the
        // player's width.
        int rightmost = viewX + FixedMath.toFixed(viewWidth - PLAYER_WIDTH);
        if (playerX > rightmost) {
            playerX = rightmost;
        }
        if (playerX < viewX) {
            playerX = viewX;
        }
    }

    private static void fire() {
        // Takes the first free slot. With all MAX_SHOTS out, nothing fires and no ammo is used.
        for (int i = 0; i < MAX_SHOTS; i++) {
            if (!shotAlive[i]) {
                shotAlive[i] = true;
                // Shots leave from the player's front edge, GUN_HEIGHT above its feet.
                shotX[i] = playerX + FixedMath.toFixed(PLAYER_WIDTH);
                shotHeight[i] = playerHeight + FixedMath.toFixed(GUN_HEIGHT);
                ammo--;
                // An empty weapon gives way to the first one, refilled.
                if (ammo <= 0) {
                    resetAmmo();
                }
                return;
            }
        }
    }

    private static void moveShots() {
        // Taken once, before the shots move: a shot dies past the view's right edge.
        int viewRight = viewX + FixedMath.toFixed(viewWidth);
        for (int i = 0; i < MAX_SHOTS; i++) {
            if (!shotAlive[i]) {
                continue;
            }
            // A shot hits what lies along the way it goes this step.
            int step = scaled(SHOT_SPEED);
            for (int e = 0; e < MAX_ENEMIES; e++) {
                // The box spans this step's travel plus the 4 px shot: 28 px at timeScale 1, so a
                // shot can't pass between steps.
                if (enemyAlive[e] && overlaps(e, shotX[i], shotHeight[i], FixedMath.toInt(step) + 4, 2)) {
                    // A shot hits at most one enemy, the lowest slot it overlaps.
                    shotAlive[i] = false;
                    enemyHealth[e] -= SHOT_DAMAGE;
                    if (enemyHealth[e] <= 0) {
                        enemyAlive[e] = false;
                        // A kill scores the kind's full starting health.
                        score += PierData.pierHealthBase[enemyKind[e]];
                        if (e == bossLock) {
                            bossLock = -2;
                        }
                    }
                    break;
                }
            }
            shotX[i] += step;
            if (shotX[i] > viewRight) {
                shotAlive[i] = false;
            }
        }
    }

    /**
     * Boxes are in 20.12: across from x, and up from the ground by height. width and tall are
     * whole pixels. The enemy's box is its sheet's widest and tallest frame; boxes that only touch
     * don't overlap.
     */
    private static boolean overlaps(int e, int x, int height, int width, int tall) {
        BitmapFont sprite = kindSprites[enemyKind[e]];
        return x < enemyX[e] + FixedMath.toFixed(sprite.getWidth()) && enemyX[e] < x + FixedMath.toFixed(width)
                && height < enemyHeight[e] + FixedMath.toFixed(sprite.getHeight()) && enemyHeight[e] < height + FixedMath.toFixed(tall);
    }

    private static void moveEnemies() {
        // One velocity for all of the round's enemies, per step: [0] across and [1] up.
        int[] speed = PierData.pierOffsets[GameCanvas.currentRound - 1];
        boolean anyAlive = false;
        for (int e = 0; e < MAX_ENEMIES; e++) {
            if (!enemyAlive[e]) {
                continue;
            }
            enemyX[e] += scaled(speed[0]);
            enemyHeight[e] += scaled(speed[1]);
            if (enemyHeight[e] < 0) {
                enemyHeight[e] = 0;
            }
            // Touching the player removes the enemy even when reduceGauge lets no hit count.
            if (overlaps(e, playerX, playerHeight, PLAYER_WIDTH, PLAYER_HEIGHT)) {
                reduceGauge(PierData.pierPowerBase[enemyKind[e]]);
                enemyAlive[e] = false;
            } else if (enemyX[e] < viewX - FixedMath.toFixed(40)) {
                enemyAlive[e] = false;
            }
            // A last fight that is gone unbeaten has not been fought: it comes again.
            if (!enemyAlive[e] && e == bossLock) {
                bossLock = -1;
            }
            anyAlive |= enemyAlive[e];
        }
        // Once all are gone, the view may move on and the next wave or the last fight may come.
        if (!anyAlive) {
            spawnGroupActive = -1;
        }
    }

    /**
     * A wave comes in each WAVE_SPACING of the way, its members alternating between the round's
     * two spawn points (x in from the view's right edge, height above the ground); at the end of
     * the round comes its last fight, the layout's first kind. Once that is won (bossLock -2) the
     * round is clear.
     */
    private static void spawn() {
        if (spawnGroupActive != -1 || bossLock >= 0 || sceneState != 0) {
            return;
        }
        int round = GameCanvas.currentRound - 1;
        short[] kinds = layout();
        if (nextWave < WAVES && viewX >= WAVE_SPACING * (nextWave + 1)) {
            // The waves are of the kinds that follow the first one in the layout.
            int listed = 1;
            // listed counts the layout's slots up to its first -1. A second kind must come before
            // any -1, since listed 1 would make i % 0 throw.
            while (listed < kinds.length && kinds[listed] != -1) {
                listed++;
            }
            for (int i = 0; i < WAVE_SIZE; i++) {
                // Members 0 and 2 come at point A and member 1 at point B. i >> 1 gives 0, 0, 1,
                // so member 2 is 24 px further than member 0.
                int[] point = (i & 1) == 0 ? PierData.pierSpawnA[round] : PierData.pierSpawnB[round];
                // With kinds[1] and kinds[2] listed (listed 3), the members are kinds[1],
                // kinds[2], kinds[1].
                addEnemy(kinds[1 + i % (listed - 1)], point, FixedMath.toFixed(24 * (i >> 1)));
            }
            // The view then holds at this wave's trigger until the wave is gone.
            spawnGroupActive = nextWave++;
        } else if (nextWave == WAVES && viewX >= ROUND_LENGTH) {
            // Anything but -1 here is -2, since a last fight still out returned above.
            if (bossLock == -1) {
                bossLock = addEnemy(kinds[0], PierData.pierSpawnA[round], 0);
            } else {
                startStageClear();
            }
        }
    }

    private static int addEnemy(int kind, int[] point, int further) {
        for (int e = 0; e < MAX_ENEMIES; e++) {
            if (!enemyAlive[e]) {
                enemyAlive[e] = true;
                enemyKind[e] = kind;
                // point[0] is 20.12, taken in from the view's right edge.
                enemyX[e] = viewX + FixedMath.toFixed(viewWidth) - point[0] + further;
                enemyHeight[e] = point[1];
                // Also the number of points a kill scores.
                enemyHealth[e] = PierData.pierHealthBase[kind];
                return e;
            }
        }
        // -1 when every slot is taken.
        return -1;
    }

    public static void render(Graphics g) {
        int width = GameScreen.screenWidth;
        int height = GameScreen.screenHeight;
        g.setClip(0, 0, width, height);
        g.setColor(0x6688aa);
        g.fillRect(0, 0, width, height);
        // Before a start only the sky is drawn.
        if (!ready) {
            return;
        }
        g.setColor(0x664422);
        g.fillRect(0, groundY, width, height - groundY);
        g.setColor(0x442200);
        int viewLeft = FixedMath.toInt(viewX);
        // A mark every 16 px, scrolled by viewX mod 16. tickIndex is width / 16 + 2, enough to
        // cover the screen while the marks shift.
        for (int i = 0; i < tickIndex; i++) {
            g.fillRect(i * 16 - viewLeft % 16, groundY, 2, 4);
        }
        for (int e = 0; e < MAX_ENEMIES; e++) {
            if (enemyAlive[e]) {
                BitmapFont sprite = kindSprites[enemyKind[e]];
                // (frameCount >> 1) & 1 gives 0, 0, 1, 1, ..., so every kind's sheet needs at
                // least two frames.
                sprite.frame = (frameCount >> 1) & 1;
                sprite.x = FixedMath.toInt(enemyX[e]) - viewLeft;
                // The sprite's bottom sits height pixels above the ground line.
                sprite.y = groundY - FixedMath.toInt(enemyHeight[e]) - sprite.getHeight();
                sprite.draw(g);
            }
        }
        g.setClip(0, 0, width, height);
        // The player blinks through the grace after a hit.
        if (!waiting || (frameCount & 1) == 0) {
            g.setColor(0xddcc88);
            g.fillRect(FixedMath.toInt(playerX) - viewLeft, groundY - FixedMath.toInt(playerHeight) - PLAYER_HEIGHT, PLAYER_WIDTH, PLAYER_HEIGHT);
        }
        g.setColor(0xffff00);
        for (int i = 0; i < MAX_SHOTS; i++) {
            if (shotAlive[i]) {
                g.fillRect(FixedMath.toInt(shotX[i]) - viewLeft, groundY - FixedMath.toInt(shotHeight[i]), 4, 2);
            }
        }
        renderHud(g, width);
    }

    private static void renderHud(Graphics g, int width) {
        g.setColor(0);
        g.fillRect(0, 0, width, viewTop);
        drawNumber(g, score, 2, 2);
        int full = GameData.fullGauge[GameCanvas.difficulty];
        g.setColor(0xffffff);
        g.drawRect(gaugeX, 2, gaugeWidth, 6);
        g.setColor(0xcc2200);
        // The fill is in proportion to the gauge: a 60 px bar at half gauge fills 59 / 2 = 29 px.
        // fullGauge must not be 0.
        g.fillRect(gaugeX + 1, 3, (gaugeWidth - 1) * gauge / full, 5);
        // weapon picks the icon's frame, so the icon sheet needs a frame for each weapon.
        weaponIcon.frame = weapon;
        weaponIcon.x = weaponX;
        weaponIcon.y = 0;
        weaponIcon.draw(g);
        g.setClip(0, 0, width, GameScreen.screenHeight);
        drawNumber(g, ammo, weaponX + weaponIcon.getWidth() + 2, 2);
        // GO shows only while the view may move on. frameCount & 4 shows it for 4 steps, then
        // hides it for 4.
        boolean mayMoveOn = spawnGroupActive == -1 && bossLock < 0 && viewX < ROUND_LENGTH;
        if (mayMoveOn && GameCanvas.goImage != null && (frameCount & 4) == 0) {
            g.drawImage(GameCanvas.goImage, width - GameCanvas.goImage.getWidth() - 2, viewTop + 4, 20);
        }
        String text = null;
        if (sceneState == 1) {
            text = GameCanvas.getString(11);
        } else if (sceneState == 2) {
            text = GameCanvas.getString(15);
        } else if (frameCount < 15) {
            text = GameCanvas.formatString(GameCanvas.getString(13), new String[] {String.valueOf(GameCanvas.currentRound)});
        }
        if (text != null) {
            GameCanvas.drawScreenCenteredText(g, text, groundY >> 1);
        }
    }

    private static void drawNumber(Graphics g, int value, int x, int y) {
        String digits = String.valueOf(value);
        BitmapFont digit = GameCanvas.hudFont;
        for (int i = 0; i < digits.length(); i++) {
            // Digit frames are 0..9, taken as the character less '0', so value must not be
            // negative.
            digit.frame = digits.charAt(i) - '0';
            digit.x = x;
            digit.y = y;
            digit.draw(g);
            // Digits are spaced by their own frame widths plus 1 px.
            x += digit.getFrameWidth() + 1;
        }
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    // The view is the screen below the HUD's bar.
    public static void setupViewport() {
        // 12 px is the height of the bar renderHud fills at the top.
        viewTop = 12;
        viewWidth = GameScreen.screenWidth;
    }

    // The line, a third of the way across, where the view keeps the player while it moves on.
    public static void setupFollowY() {
        // Divided before the shift: 176 px gives a line at 58 px.
        followLine = FixedMath.toFixed(GameScreen.screenWidth / 3);
    }

    // The ground line, and the number of ground marks across the view.
    public static void setupGroundOffset() {
        // Three quarters of the way down the view: on a 208 px screen, 12 + 196 * 3 / 4 = 159.
        groundY = viewTop + (GameScreen.screenHeight - viewTop) * 3 / 4;
        tickIndex = GameScreen.screenWidth / 16 + 2;
    }

    // The HUD's places: the score on the left, the gauge in the middle, the weapon on the right.
    public static void initHud() {
        weaponIcon = new BitmapFont(14);
        // On a 176 px screen the gauge is at 58 and 58 wide, with the weapon at 122.
        gaugeX = GameScreen.screenWidth / 3;
        gaugeWidth = GameScreen.screenWidth / 3;
        weaponX = gaugeX + gaugeWidth + 6;
    }
}
