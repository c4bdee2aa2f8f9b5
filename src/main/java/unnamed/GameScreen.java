package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for the game screens. Extends FullCanvas and records
 * the screen size in {@link #screenWidth} and {@link #screenHeight}
 * when constructed.
 */
public abstract class GameScreen extends FullCanvas
{
    public static int screenWidth;
    public static int screenHeight;

    public GameScreen()
    {
        screenWidth  = getWidth();
        screenHeight = getHeight();
    }

    /**
     * Requests a platform service and exits the app on success.
     */
    public static final void platformRequestAndExit(String url)
    {
        // Sound is stopped whatever the outcome. The app exits only if the platform reports
        // success.
        boolean success = false;
        try
        {
            success = GameCanvas.midlet.platformRequest(url);
        }
        catch (Throwable t)
        {
        }
        Sound.stopAll();
        if (!success) return;
        try
        {
            GameCanvas.requestExit();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Draws the region of {@code image} starting at (srcX, srcY) at (destX, destY),
     * clipped to a width x height rectangle.
     */
    public static final void drawClipped(Graphics g, Image image, int srcX, int srcY, int width, int height, int destX, int destY, int anchor)
    {
        // The clip limits drawing to a width x height area at the destination. The image is
        // shifted so that (srcX, srcY) lands on (destX, destY).
        g.setClip(destX, destY, width, height);
        g.drawImage(image, destX - srcX, destY - srcY, anchor);
    }
}
