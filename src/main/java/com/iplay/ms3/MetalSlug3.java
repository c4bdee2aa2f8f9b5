package com.iplay.ms3;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet: creates the game canvas once and sets it going.
 */
public final class MetalSlug3 extends MIDlet
{
    public static Display display;
    public static boolean exitRequested = false;
    private static GameCanvas canvas;

    protected void startApp()
    {
        // startApp runs again after every pause; this guard keeps the first canvas and game rather
        // than building a second one.
        if (canvas != null) return;
        display = Display.getDisplay(this);
        // MicroEmulator calls showNotify before a displayable is current, and the canvas's
        // showNotify calls serviceRepaints, which fails while nothing is current yet.
        display.setCurrent(new Form(""));
        canvas = new GameCanvas(this);
        canvas.initGame();
    }

    protected void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        GameCanvas.destroyed = true;
        GameCanvas.releaseResources();
        // This comes last, after the game is flagged as destroyed and its resources are released.
        notifyDestroyed();
    }
}
