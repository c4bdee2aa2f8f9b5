package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite sheets held in numbered slots, and drawables on them. A sheet's ".dat" holds a frame
 * count, then each frame's rectangle (x, y, width, height) as shorts; the rectangles are
 * relative to (offsetX, offsetY) in the sheet.
 */
public final class BitmapFont {
    private static Image[] sheets = new Image[32];
    private static short[][] frameRects = new short[32][];
    private Image sheet;
    private short[] rects;
    public int frame;
    public int x;
    public int y;

    public static void load(int slot, Image sheet, DataInputStream data, int offsetX, int offsetY) throws IOException {
        // The count is of frames, and each frame takes four shorts: 3 frames give an array of 12.
        short[] rects = new short[data.readShort() << 2];
        for (int i = 0; i < rects.length; i += 4) {
            // Only x and y take the offset. A sum outside the short range wraps when cast.
            rects[i] = (short) (data.readShort() + offsetX);
            rects[i + 1] = (short) (data.readShort() + offsetY);
            rects[i + 2] = data.readShort();
            rects[i + 3] = data.readShort();
        }
        sheets[slot] = sheet;
        frameRects[slot] = rects;
    }

    public static void unload(int slot) {
        sheets[slot] = null;
        frameRects[slot] = null;
    }

    /**
     * The drawable keeps the slot's sheet and rectangles as they were when it was made. Unloading
     * the slot later leaves them here.
     */
    public BitmapFont(int slot) {
        sheet = sheets[slot];
        rects = frameRects[slot];
    }

    public int getFrameWidth() {
        return rects[(frame << 2) + 2];
    }

    // The tallest frame
    public int getHeight() {
        return largest(3);
    }

    // The widest frame
    public int getWidth() {
        return largest(2);
    }

    private int largest(int field) {
        // A slot with no frames gives 0.
        int max = 0;
        for (int i = field; i < rects.length; i += 4) {
            if (rects[i] > max) {
                max = rects[i];
            }
        }
        return max;
    }

    public void draw(Graphics g) {
        // frame is not checked, so it must lie in 0 .. count - 1.
        int i = frame << 2;
        GameScreen.drawClipped(g, sheet, rects[i], rects[i + 1], rects[i + 2], rects[i + 3], x, y, 20);
    }

    public void release() {
        sheet = null;
        rects = null;
    }
}
