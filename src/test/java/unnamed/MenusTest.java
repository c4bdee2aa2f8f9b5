/*
 * Walks the menus from the main menu. open presses DOWN from the first of the six items and waits
 * for the screen that item opens, and the tests then go through options, language, help and about,
 * name entry, more games, exit and cheat input. Settings are read again after Phone.restart, which
 * keeps the record stores, so those asserts show what was saved. One test swaps the emulator
 * behind MIDletBridge for a proxy that answers platformRequest itself.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class MenusTest {
    private static final String JAD = "src/main/game.jad";

    // Main menu items: play, high scores, options, more games, help, exit.
    private static void open(int item, int screen) throws Exception {
        for (int i = 0; i < item; i++) Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(screen);
    }

    /**
     * Field.get boxes a boolean field as a Boolean; a field of any other type throws
     * ClassCastException here.
     */
    private static boolean flag(String className, String name) throws Exception {
        return ((Boolean) Phone.get(className, name)).booleanValue();
    }

    @Test
    public void optionsStepDifficultyToggleSoundAndAreSaved() throws Exception {
        Phone.toMainMenu(JAD);
        open(2, 5);
        // The first press shows difficulty 0 and the second shows 1. With completedFirst set, the
        // third press gives 2 and the fourth wraps back to 0.
        Phone.press(Phone.SOFT_LEFT);
        Phone.await("GameCanvas", "difficulty", 0);
        Phone.press(Phone.SOFT_LEFT);
        Phone.await("GameCanvas", "difficulty", 1);
        // Hard comes only once the game has been completed.
        Phone.set("GameCanvas", "completedFirst", Boolean.TRUE);
        Phone.press(Phone.SOFT_LEFT);
        Phone.await("GameCanvas", "difficulty", 2);
        Phone.press(Phone.SOFT_LEFT);
        Phone.await("GameCanvas", "difficulty", 0);
        // The second option toggles sound, which toMainMenu left off, so one press turns it on.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(flag("GameCanvas", "soundEnabled"));

        // A restart skips the language list and opens on the sound question, screen 19. The values
        // are read before that question is answered, so they come from the save.
        Phone.restart();
        Phone.awaitScreen(19);
        assertEquals(0, Phone.getInt("GameCanvas", "difficulty"));
        assertTrue(flag("GameCanvas", "soundEnabled"));
    }

    @Test
    public void languageChangeReloadsStringsAndIsSaved() throws Exception {
        Phone.toMainMenu(JAD);
        open(2, 5);
        // The third option opens the language list (screen 2), and three DOWN presses pick its
        // fourth language.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(2);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(5);
        assertEquals("DE", Phone.get("GameCanvas", "language"));
        assertEquals("Optionen", Phone.call("GameCanvas", "getString", 39));

        Phone.restart();
        Phone.awaitScreen(19);
        assertEquals("Ton", Phone.call("GameCanvas", "getString", 29));
    }

    @Test
    public void helpPagesScrollAndAboutShowsTheJad() throws Exception {
        Phone.toMainMenu(JAD);
        // Help is item 4 (screen 6). Its first entry shows screen 12, where DOWN and UP step
        // textIndex, and soft right returns to screen 6; its fourth entry shows the about screen,
        // 15.
        open(4, 6);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(12);
        Phone.press(Phone.DOWN);
        Phone.await("Hud", "textIndex", 1);
        Phone.press(Phone.UP);
        Phone.await("Hud", "textIndex", 0);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitScreen(6);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(15);
        String[] lines = (String[]) Phone.get("Hud", "textLines");
        assertEquals("Unnamed", lines[0]);
        assertEquals("Version 1.0.0", lines[1].trim());
        // Wrapped text may begin with a hyphen, and a word may hold more than five hyphens.
        assertArrayEquals(new String[] {"-5 lives "}, (String[]) Phone.call("GameCanvas", "wrapText", "-5 lives", 100, null));
        // Each wrapped line ends in a space. A long hyphenated word is split after one of its
        // hyphens when it does not fit on one line.
        assertArrayEquals(new String[] {"in re-re-re-re-", "re-re-read it "},
                (String[]) Phone.call("GameCanvas", "wrapText", "in re-re-re-re-re-re-read it", 100, null));
    }

    @Test
    public void nameEntryTypesAndInsertsAtItsRank() throws Exception {
        Phone.toMainMenu(JAD);
        open(1, 11);
        assertArrayEquals(new int[] {1000, 900, 800, 700, 600}, (int[]) Phone.get("GameCanvas", "highScores"));
        assertEquals("Alex P", ((String[]) Phone.get("GameCanvas", "highScoreNames"))[0]);

        // showScreen 17 is called directly. 850 beats the lowest score, so it leads to name entry,
        // screen 9, and it lands third, pushing 600 out of the five places.
        Phone.set("GameCanvas", "currentScore", Integer.valueOf(850));
        Phone.call("Hud", "showScreen", 17);
        Phone.awaitScreen(17);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(9);
        // As the expected "Bo" shows, star switches the letter case each time and repeated taps of
        // a key step through its letters. The 1.2 s waits let a letter settle before the next key,
        // and soft right removes the "a" typed last.
        Phone.press(Phone.STAR);
        Phone.type("22");
        Thread.sleep(1200);
        Phone.press(Phone.STAR);
        Phone.type("666");
        Thread.sleep(1200);
        Phone.type("2");
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("Bo", Phone.get("Hud", "inputResult"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(11);
        assertArrayEquals(new int[] {1000, 900, 850, 800, 700}, (int[]) Phone.get("GameCanvas", "highScores"));
        assertEquals("Bo", ((String[]) Phone.get("GameCanvas", "highScoreNames"))[2]);

        // A score equal to the lowest is not entered.
        Phone.set("GameCanvas", "currentScore", Integer.valueOf(700));
        Phone.call("Hud", "showScreen", 17);
        Phone.awaitScreen(17);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(3);
    }

    @Test
    public void moreGamesExitsOnlyWhenThePlatformRequestSucceeds() throws Exception {
        Phone.toMainMenu(JAD);
        // With the emulator's own platformRequest, the MIDlet is still alive half a second after
        // the first soft left.
        open(3, 20);
        Phone.press(Phone.SOFT_LEFT);
        Thread.sleep(500);
        assertFalse(flag("GameCanvas", "destroyed"));

        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        final String[] asked = new String[1];
        // For platformRequest, the proxy records the requested URL and reports success; it passes
        // every other call to the saved emulator. With it in place, the same soft left ends the
        // MIDlet.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("platformRequest")) {
                            asked[0] = (String) args[0];
                            return Boolean.TRUE;
                        }
                        return method.invoke(host, args);
                    }
                }));
        Phone.press(Phone.SOFT_LEFT);
        Thread.sleep(500);
        assertEquals("http://localhost/games", asked[0]);
        assertTrue(flag("GameCanvas", "destroyed"));
    }

    @Test
    public void exitAsksAndEndsTheMIDlet() throws Exception {
        Phone.toMainMenu(JAD);
        // Exit is item 5 and asks on screen 7: soft right goes back to the main menu, and soft
        // left ends the MIDlet.
        open(5, 7);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitScreen(3);
        open(5, 7);
        Phone.press(Phone.SOFT_LEFT);
        Thread.sleep(500);
        assertTrue(flag("GameCanvas", "destroyed"));
    }

    @Test
    public void cheatsTypedOnTheDigitKeys() throws Exception {
        Phone.toMainMenu(JAD);
        open(1, 11);
        Phone.cheat("2005");
        Phone.cheat("4327");
        Thread.sleep(300);
        boolean[] debugFlags = (boolean[]) Phone.get("GameCanvas", "debugFlags");
        assertTrue(debugFlags[0]);
        assertTrue(debugFlags[6]);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitScreen(3);
        // The play menu reads the save when it opens: the code is typed there.
        open(0, 4);
        Phone.cheat("6736");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(10);
        // After the code typed in the play menu, the round list shows 5 rows, and a further code
        // opens screen 22.
        assertEquals(5, Phone.getInt("Hud", "itemCount"));
        Phone.cheat("767");
        Phone.awaitScreen(22);
    }
}
