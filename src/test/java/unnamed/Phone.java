/*
 * Test harness for the game under MicroEmulator. boot or restart starts the MIDlet, and
 * awaitNewMIDlet records it in booted; every later field access, method call or key event goes
 * through that MIDlet, so one of them must run first. Fields and methods are reached by reflection
 * through its class loader. Keys go to the current screen via DisplayAccess, and the await helpers
 * poll a static int every 50 ms for up to 20 s.
 */
package unnamed;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Boots the start class headless in this JVM, presses keys as the phone does, and reads the
 * game's static state through the MIDlet class loader that MicroEmulator loaded it with.
 */
public final class Phone {
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    /**
     * STAR and POUND equal '*' and '#', the values of Canvas.KEY_STAR and Canvas.KEY_POUND.
     */
    public static final int STAR = 42;
    public static final int POUND = 35;

    /**
     * This is the MIDlet last started. awaitNewMIDlet compares against it to tell a new instance
     * from the old one, and its class loader resolves the game classes.
     */
    private static MIDlet booted;

    public static void boot(String jad) throws Exception {
        Headless.main(new String[] {"--propertiesjad", jad, "com.iplay.ms3.MetalSlug3"});
        awaitNewMIDlet();
    }

    /** Starts the MIDlet again in the same emulator, so with the same record stores. */
    public static void restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        awaitNewMIDlet();
    }

    private static void awaitNewMIDlet() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The loop waits for a current MIDlet that is not the one recorded, so a restart is not
        // satisfied by the old instance.
        while (MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getCurrentMIDlet() == booted) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet did not start");
            Thread.sleep(50);
        }
        booted = MIDletBridge.getCurrentMIDlet();
    }

    private static Field field(String className, String name) throws Exception {
        // The game classes must come from the MIDlet's loader, because the same names loaded by
        // the test's own loader would be separate classes with their own statics. Passing true
        // runs their static initializers if they have not yet run.
        Class c = Class.forName("unnamed." + className, true, booted.getClass().getClassLoader());
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static Object get(String className, String name) throws Exception {
        return field(className, name).get(null);
    }

    public static int getInt(String className, String name) throws Exception {
        // Any numeric field works through Number; a long value is truncated to int.
        return ((Number) get(className, name)).intValue();
    }

    public static void set(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }

    /** Calls the static method of the game with that name and that many arguments. */
    public static Object call(String className, String method, Object... args) throws Exception {
        Class c = Class.forName("unnamed." + className, true, booted.getClass().getClassLoader());
        java.lang.reflect.Method[] methods = c.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            // The first declared method with that name and argument count is taken, and argument
            // types are not compared. invoke unboxes boxed arguments for primitive parameters.
            if (methods[i].getName().equals(method) && methods[i].getParameterTypes().length == args.length) {
                methods[i].setAccessible(true);
                return methods[i].invoke(null, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    public static void press(int code) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(booted).getDisplayAccess();
        display.keyPressed(code);
        // The key is held for 150 ms and followed by 250 ms, so each press takes at least 400 ms.
        Thread.sleep(150);
        display.keyReleased(code);
        Thread.sleep(250);
    }

    public static void down(int code) throws Exception {
        MIDletBridge.getMIDletAccess(booted).getDisplayAccess().keyPressed(code);
    }

    public static void up(int code) throws Exception {
        MIDletBridge.getMIDletAccess(booted).getDisplayAccess().keyReleased(code);
    }

    /** Calls hideNotify or showNotify on the current screen, as the phone does. */
    public static void notifyScreen(String method) throws Exception {
        Object screen = MIDletBridge.getMIDletAccess(booted).getDisplayAccess().getCurrent();
        // getMethod finds only public methods, so the current screen's class must have public
        // hideNotify and showNotify.
        screen.getClass().getMethod(method, new Class[0]).invoke(screen, new Object[0]);
    }

    public static void type(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            // The char widens to its code, so '5' sends 53, the value of Canvas.KEY_NUM5.
            press(digits.charAt(i));
        }
    }

    /** A cheat code, started afresh with #. */
    public static void cheat(String code) throws Exception {
        press(POUND);
        type(code);
    }

    public static void await(String className, String name, int value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Only an exact match ends the wait; after 20 s, the error names the last value seen.
        while (getInt(className, name) != value) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(className + "." + name + " is " + getInt(className, name) + ", not " + value);
            }
            Thread.sleep(50);
        }
    }

    public static void awaitBelow(String className, String name, int limit) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (getInt(className, name) >= limit) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(className + "." + name + " is " + getInt(className, name) + ", not below " + limit);
            }
            Thread.sleep(50);
        }
    }

    public static void awaitScreen(int screen) throws Exception {
        await("Hud", "screenId", screen);
    }

    /** First start: English, sound off, then the title skipped with 5: the main menu. */
    public static void toMainMenu(String jad) throws Exception {
        boot(jad);
        // Screen 2 is the language list, where soft left takes the first entry, and on screen 19
        // soft right turns sound off. Once gameState is 2, the 5 key skips the title to screen 3.
        awaitScreen(2);
        press(SOFT_LEFT);
        awaitScreen(19);
        press(SOFT_RIGHT);
        await("GameCanvas", "gameState", 2);
        press('5');
        awaitScreen(3);
        await("GameCanvas", "gameState", 3);
    }
}
