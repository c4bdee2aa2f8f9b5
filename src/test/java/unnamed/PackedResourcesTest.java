/*
 * Checks PackedResources against an archive built on disk. writeArchive lays out a ".dir" index
 * and a ".pak" body in the form loadIndex reads, write prefixes each file with its length, and
 * intLE gives the little-endian ints both use. The test boots the game so that the archive and the
 * game classes are reached through the MIDlet class loader, then calls the game's static methods
 * through Phone.call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PackedResourcesTest {
    /**
     * The low byte comes first: 0x01020304 gives 04 03 02 01.
     */
    private static byte[] intLE(int v) {
        return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /** A ".dir" index and one ".pak" holding the entries, laid out as loadIndex reads them. */
    private static void writeArchive(File dir, String name, String[] names, byte[][] entries) throws Exception {
        int count = names.length;
        ByteArrayOutputStream pak = new ByteArrayOutputStream();
        int[] offsets = new int[count];
        for (int i = 0; i < count; i++) {
            offsets[i] = pak.size();
            pak.write(entries[i]);
        }
        // The flag bytes are rounded up to a multiple of four: 1 entry gives 4, 4 entries give 4,
        // and 5 give 8.
        int flagBytes = (count + 3) & ~3;
        // The names follow the count, the name offsets, the sizes, the flags and one 8-byte pair
        // per entry. With four entries, namesStart is 4 + 16 + 16 + 4 + 32 = 72, counted from the
        // start of the body after write's length prefix.
        int namesStart = 4 + count * 4 + count * 4 + flagBytes + count * 8;
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        ByteArrayOutputStream nameBytes = new ByteArrayOutputStream();
        index.write(intLE(count));
        for (int i = 0; i < count; i++) {
            index.write(intLE(namesStart + nameBytes.size()));
            nameBytes.write(names[i].getBytes(StandardCharsets.ISO_8859_1));
            nameBytes.write(0);
        }
        for (int i = 0; i < count; i++) index.write(intLE(entries[i].length));
        index.write(new byte[flagBytes]);
        for (int i = 0; i < count; i++) {
            // Each pair is a zero int followed by the entry's offset in the pak.
            index.write(intLE(0));
            index.write(intLE(offsets[i]));
        }
        index.write(nameBytes.toByteArray());
        write(new File(dir, name + ".dir"), index.toByteArray());
        write(new File(dir, name + "0.pak"), pak.toByteArray());
    }

    private static void write(File f, byte[] body) throws Exception {
        // The files land under target/classes and are deleted when the JVM exits.
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write(intLE(body.length));
        out.write(body);
        out.close();
    }

    @Test
    public void readsEntriesFromAnArchiveAndPlainResourcesWithout() throws Exception {
        Phone.boot("src/main/game.jad");
        Phone.awaitScreen(2);
        // Before loadIndex, only plain resources are found, and a name not on the class path gives
        // null.
        assertNotNull(Phone.call("PackedResources", "openStream", "keys.txt"));
        assertNotNull(Phone.call("PackedResources", "loadImage", "go.png"));
        assertNull(Phone.call("PackedResources", "openStream", "inside.txt"));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // The MIDlet class loader finds resources where it found the MIDlet class.
        File classes = new File("target/classes");
        writeArchive(classes, "testpak", new String[] {"other.bin", "inside.txt", "inside.png", "argb.bin"},
                new byte[][] {{9, 9, 9}, "hello".getBytes(StandardCharsets.ISO_8859_1), png.toByteArray(),
                        {0, 0, 0, 4, 0, 0, 0, 0, 1, 2, 3, 4}});
        // The four entries sit in one pak in order, so the five bytes of inside.txt are followed
        // by the image.
        Phone.call("PackedResources", "loadIndex", "testpak");

        DataInputStream in = (DataInputStream) Phone.call("PackedResources", "openStream", "inside.txt");
        byte[] text = new byte[5];
        in.readFully(text);
        assertEquals("hello", new String(text, StandardCharsets.ISO_8859_1));
        // Getting -1 after five bytes shows the stream stops at the entry's size even though the
        // pak goes on.
        assertEquals(-1, in.read());
        Image image = (Image) Phone.call("PackedResources", "loadImage", "inside.png");
        assertEquals(3, image.getWidth());
        assertEquals(2, image.getHeight());
        // A plain resource is still preferred over the archive.
        assertNotNull(Phone.call("PackedResources", "openStream", "keys.txt"));

        // An image with alpha whose first or second part is missing is no image.
        assertNull(Phone.call("PackedResources", "loadImageWithAlpha", "none.png", "none_a.png"));
        // argb.bin exists, so only the missing alpha part makes this null.
        assertNull(Phone.call("PackedResources", "loadImageWithAlpha", "argb.bin", "none_a.png"));
    }
}
