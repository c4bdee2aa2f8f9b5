package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's own Nokia UI class, which no registry serves: a Canvas that is full
 * screen from its constructor.
 */
public abstract class FullCanvas extends Canvas
{
    /**
     * Nokia's FullCanvas also declares key constants such as KEY_SOFTKEY1; this stub declares
     * none.
     */
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
