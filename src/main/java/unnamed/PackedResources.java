/*
 * Resolves resource names either to plain JAR resources or to entries packed inside numbered
 * archive files. loadIndex reads a ".dir" index into parallel static tables of name bytes, sizes,
 * offsets and pak numbers, and findEntry scans those tables by name. When an entry lives in a pak
 * other than the one in memory, loadPak replaces the single cached byte array with that whole pak.
 * openStream and loadImage then hand out views into that array by offset and length. All state is
 * static and shared, so loadIndex must run before any archive lookup, and a lookup in another pak
 * swaps the cached pak for every later caller.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class PackedResources
{
    /**
     * Name of the archive whose index fills the tables; null when none is loaded or the last load
     * failed.
     */
    private static String     openArchiveName  = null;
    /**
     * Number of the pak currently held in pakRawData, or -1 for none, which forces the next lookup
     * to read its pak.
     */
    private static int        loadedPakIndex   = -1;
    private static byte[]     pakRawData       = null;

    /**
     * Parallel tables indexed by entry number and sized totalEntries; sizes and offsets are stored
     * as shorts and read back masked with 0xFFFF, so each spans 0 to 65535 (a stored -3 reads as
     * 65533).
     */
    private static int        totalEntries     = 0;
    private static byte[][]   entryNameBytes   = null;
    private static short[]    entryCompSizes   = null;
    private static short[]    entryByteOffsets = null;
    private static byte[]     entryPakIndices  = null;

    /**
     * Counts bytes from destOffset up to the first zero byte; a zero byte must exist at or after
     * that position, or the scan runs off the end and throws.
     */
    private static int cStringLength(byte[] dest, int destOffset)
    {
        int len = 0;
        int i = destOffset;
        while( dest[i] != 0 )
        {
            ++len;
            ++i;
        }
        return len;
    }

    /**
     * Assembles four bytes little-endian. Java bytes are signed, so each negative byte is lifted
     * by 256 into 0..255 first; bytes 0x10, 0x01, 0, 0 give 16 + 256 = 272, and 0xFF read as -1
     * becomes 255.
     */
    private static int readIntLE(byte[] src, int offset)
    {
        int b0 = src[offset];
        int b1 = src[offset + 1];
        int b2 = src[offset + 2];
        int b3 = src[offset + 3];

        if (b0 < 0) b0 += 256;
        if (b1 < 0) b1 += 256;
        if (b2 < 0) b2 += 256;
        if (b3 < 0) b3 += 256;

        // A top byte of 128 or more sets the sign bit, so the result can be negative.
        return b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
    }

    /**
     * Linear scan that returns the index of the first entry with the same byte sequence, or -1 if
     * none matches.
     */
    private static int findEntry(String entryName)
    {
        byte[] nameBytes = null;
        int length = entryName.length();
        nameBytes = new byte[length];
        for (int i = 0; i < length; ++i)
        {
            // The cast keeps only the low 8 bits of each char, so names compare as one byte per
            // character.
            nameBytes[i] = (byte) entryName.charAt(i);
        }
        boolean match = true;
        int idx = -1;
        for (int i = 0; i < totalEntries; ++i)
        {
            // Comparing lengths first rejects most entries without touching their bytes.
            if (nameBytes.length != entryNameBytes[i].length)
            {
                continue;
            }
            match = true;
            // The match flag ends the byte loop at the first difference.
            for (int j = 0; j < nameBytes.length && match; ++j)
            {
                if (nameBytes[j] != entryNameBytes[i][j])
                {
                    match = false;
                }
            }
            if (match)
            {
                idx = i;
                break;
            }
        }
        return idx;
    }

    public static void loadIndex(String pakName)
    {
        DataInputStream pakDataInput = null;
        // Calling again with the archive already loaded returns at once, keeping the tables and
        // the cached pak.
        if (pakName.equals(openArchiveName)) return;
        String dirResourceName = "/" + pakName + ".dir";
        try
        {
            pakDataInput = new DataInputStream(pakName.getClass().getResourceAsStream(dirResourceName));
            byte[] fourByteBuffer = new byte[4];
            pakDataInput.readFully(fourByteBuffer);
            // The .dir file holds a 4-byte little-endian size followed by that many index bytes,
            // which are read whole before parsing.
            int decompressedIndexSize = readIntLE(fourByteBuffer, 0);
            byte[] fileIndexBuffer = new byte[decompressedIndexSize];
            pakDataInput.readFully(fileIndexBuffer);
            pakDataInput.close();

            int bufferOffset = 0;

            // Index layout: entry count; per entry a 4-byte offset of its zero-terminated name;
            // per entry a 4-byte size; one byte per entry; padding to a 4-byte boundary; then per
            // entry a 4-byte pak number and a 4-byte offset.
            totalEntries = readIntLE(fileIndexBuffer, bufferOffset);
            bufferOffset += 4;

            entryNameBytes = new byte[totalEntries][];
            entryCompSizes = new short[totalEntries];
            entryByteOffsets = new short[totalEntries];
            entryPakIndices = new byte[totalEntries];

            for (int i = 0; i < totalEntries; ++i)
            {
                // The name offset counts from the start of fileIndexBuffer, not from bufferOffset,
                // so names can sit anywhere in the buffer.
                int streamPosition = readIntLE(fileIndexBuffer, bufferOffset);
                bufferOffset += 4;
                int streamLength = cStringLength(fileIndexBuffer, streamPosition);
                entryNameBytes[i] = new byte[streamLength];
                for (int j = 0; j < streamLength; ++j)
                {
                    entryNameBytes[i][j] = fileIndexBuffer[streamPosition + j];
                }
            }
            
            for (int i = 0; i < totalEntries; ++i)
            {
                entryCompSizes[i] = (short) readIntLE(fileIndexBuffer, bufferOffset);
                bufferOffset += 4;
            }

            // The one-byte-per-entry section is passed over without being stored.
            for (int i = 0; i < totalEntries; ++i)
            {
                ++bufferOffset;
            }

            // With 5 entries, skip is 8, so 3 padding bytes follow the 5 single bytes and the pak
            // table starts 4-byte aligned.
            int skip = (totalEntries + 3) & (~3); //  Align to 32-bits
            bufferOffset += skip - totalEntries;

            for (int i = 0; i < totalEntries; ++i)
            {
                // The pak number is narrowed to a byte and the offset to a short, matching the
                // table types.
                entryPakIndices[i] = (byte) readIntLE(fileIndexBuffer, bufferOffset);
                bufferOffset += 4;
                entryByteOffsets[i] = (short) readIntLE(fileIndexBuffer, bufferOffset);
                bufferOffset += 4;
            }
            
            // Set only after every table is parsed, so a failure midway never leaves this archive
            // marked as loaded.
            openArchiveName = pakName;
        }
        catch (Throwable t)
        {
            // The tables may be half overwritten, so no archive is kept.
            totalEntries = 0;
            // Clearing the name lets a later call with the same name try again.
            openArchiveName = null;
        }
        finally
        {
            try
            {
                pakDataInput.close();
            }
            catch (Exception e)
            {
            }
        }
        // Reached after every load attempt; forgetting the cached pak stops a pak with the same
        // number from the previous archive being reused.
        loadedPakIndex = -1;
    }

    /**
     * Replaces pakRawData with the whole of pak file number pakIndex, named after the open
     * archive, e.g. "/name0.pak". loadedPakIndex becomes pakIndex only if the read succeeds, and
     * -1 if it fails.
     */
    private static void loadPak(int pakIndex)
    {
        DataInputStream pakDataInput = null;
        try
        {
            String pakResourceName = "/" + openArchiveName + pakIndex + ".pak";
            pakDataInput = new DataInputStream(pakResourceName.getClass().getResourceAsStream(pakResourceName));
            byte[] fourByteBuffer = new byte[4];
            pakDataInput.readFully(fourByteBuffer);
            // Each pak file starts with a 4-byte little-endian length of the data that follows.
            int pakRawDataLength = readIntLE(fourByteBuffer, 0);
            // The old array is dropped before the read, so after a failed read pakRawData may hold
            // a partly filled array while loadedPakIndex of -1 forces a reload.
            pakRawData = new byte[pakRawDataLength];
            pakDataInput.readFully(pakRawData);

            pakDataInput.close();
            loadedPakIndex = pakIndex;
        }
        catch (Throwable t)
        {
            loadedPakIndex = -1;
        }
        finally
        {
            try
            {
                pakDataInput.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Returns a stream over one entry's bytes inside the loaded pak, or null if the name is not in
     * the index or its pak cannot be read.
     */
    private static DataInputStream openEntryStream(String entryName)
    {
        int i = findEntry(entryName);
        if (i < 0) return null;
        byte pakIndex = entryPakIndices[i];
        if (loadedPakIndex != pakIndex)
        {
            loadPak(pakIndex);
            if (loadedPakIndex != pakIndex) return null;
        }
        // The stream covers exactly compSize bytes starting at byteOffset; reading further hits
        // end of stream.
        int byteOffset = entryByteOffsets[i] & 0xFFFF;
        int compSize = entryCompSizes[i] & 0xFFFF;
        ByteArrayInputStream byteInput = new ByteArrayInputStream(pakRawData, byteOffset, compSize);
        return new DataInputStream(byteInput);
    }

    /**
     * Works like openEntryStream but returns the shared pak array itself, writing the offset into
     * slot 0 and the size into slot 1, so the caller decodes in place.
     */
    private static byte[] findEntryRange(String entryName, int[] resultPosAndSize)
    {
        int i = findEntry(entryName);
        if (i < 0) return null;
        byte pakIndex = entryPakIndices[i];
        if (loadedPakIndex != pakIndex)
        {
            loadPak(pakIndex);
            if (loadedPakIndex != pakIndex) return null;
        }
        resultPosAndSize[0] = entryByteOffsets[i] & 0xFFFF;
        resultPosAndSize[1] = entryCompSizes[i] & 0xFFFF;
        return pakRawData;
    }

    private static boolean isIndexLoaded()
    {
        // An empty index and a failed load both count as not loaded.
        if (totalEntries > 0) return true;
        return false;
    }

    /**
     * A plain JAR resource "/" + name wins over an archive entry of the same name; the archive is
     * tried only when that resource is missing and an index is loaded, otherwise null is returned.
     */
    public static DataInputStream openStream(String optionalPakResourcePath)
    {
        InputStream fileStream = optionalPakResourcePath.getClass().getResourceAsStream("/" + optionalPakResourcePath);
        if (fileStream != null)
        {
            return new DataInputStream(fileStream);
        }

        if (!isIndexLoaded())
        {
            return null;
        }
        return openEntryStream(optionalPakResourcePath);
    }

    /**
     * Without an alpha name this is loadImage. Otherwise the colour resource holds two big-endian
     * ints (unlike the little-endian index), its data length and a split point, then the data; the
     * alpha resource holds a length then its data, which is spliced in at the split point.
     */
    public final static Image loadImageWithAlpha(String argbResourceName, String alphaResourceName)
    {
        Image buffer = null;
        DataInputStream stream = null;
        try
        {
            if (alphaResourceName == null)
            {
                buffer = loadImage(argbResourceName);
            }
            else
            {
                stream = openStream(argbResourceName);
                // A missing resource returns null; the finally block closes whichever stream is
                // still open.
                if (stream == null) return null;
                try
                {
                    byte[] argbData = new byte[stream.readInt()];
                    int rgbLength   = stream.readInt();
                    stream.readFully(argbData);
                    stream.close();
                    stream = null;
                    stream = openStream(alphaResourceName);
                    if (stream == null) return null;
                    byte[] alphaData = new byte[stream.readInt()];
                    stream.readFully(alphaData);
                    stream.close();
                    stream = null;
                    
                    int argbLength     = argbData.length;
                    int alphaLength     = alphaData.length;
                    byte[] combinedPng  = new byte[argbLength + alphaLength];
                    // With 100 colour bytes, split point 33 and 20 alpha bytes, the 120-byte
                    // result holds colour bytes 0-32, then alpha, then colour bytes 33-99 at
                    // positions 53-119.
                    System.arraycopy(argbData, 0, combinedPng, 0, rgbLength);
                    System.arraycopy(alphaData, 0, combinedPng, rgbLength, alphaLength);
                    System.arraycopy(argbData, rgbLength, combinedPng, rgbLength + alphaLength, argbLength - rgbLength);
                    buffer = Image.createImage(combinedPng, 0, combinedPng.length);
                }
                finally
                {
                    try
                    {
                        if (stream != null) stream.close();
                    }
                    catch (Exception ignored)
                    {
                    }
                }
            }
        }
        catch (IOException e)
        {
        }
        // Stays null when either read throws an IOException.
        return buffer;
    }

    /**
     * Tries the archive first and the plain resource second, the reverse of openStream's order;
     * with no index loaded, findEntry's loop never runs and the resource path is used.
     */
    public static Image loadImage(String resourcePath)
    {
        Image byteBuffer = null;
        int[] resultPosAndSize = new int[2];
        byte[] pak = findEntryRange(resourcePath, resultPosAndSize);
        if (pak != null)
        {
            byteBuffer = Image.createImage(pak, resultPosAndSize[0], resultPosAndSize[1]);
        }
        else
        {
            try
            {
                // Any exception while loading the plain resource leaves the result null.
                byteBuffer = Image.createImage("/" + resourcePath);
            }
            catch (Exception ee)
            {  
            }
        }

        return byteBuffer;
    }
}
