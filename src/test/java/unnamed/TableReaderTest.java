/*
 * Writes a high-score table in the layout of CommunityServer's getHighScore answer, declaring two
 * rows but holding one, and expects TableReader.load to give -1 when the stream ends early.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class TableReaderTest {
    @Test
    public void aTableCutShortIsAReadError() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("scores");
        out.writeInt(0);
        out.writeInt(3);
        out.writeInt(0);
        out.writeInt(2);
        // This is the single row: rank, name, score and an empty string.
        out.writeInt(1);
        out.writeUTF("Tester");
        out.writeInt(500);
        out.writeUTF("");
        byte[] table = bytes.toByteArray();
        assertEquals(-1, new TableReader().load(new DataInputStream(new ByteArrayInputStream(table))));
    }
}
