/*
 * Fills parallel arrays from a binary stream. The stream holds a UTF string, three ints of which
 * only the middle one is kept, an entry count, and then an int, a UTF string, an int and a UTF
 * string for each entry.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TableReader {
	public int count;
	public int[] ids;
	public String[] names;
	public int[] values;
	public String[] texts;
	public int headerValue;

	// Returns the number of entries read, or -1 on a read error; the stream is always closed.
	public final int load(DataInputStream stream) {
		int result = 0;

		try {
			stream.readUTF();
			stream.readInt();
			this.headerValue = stream.readInt();
			stream.readInt();
			result = stream.readInt();
			// Arrays grow only when the count exceeds the previous one, so a smaller table reuses
			// them and keeps older entries past its end; a first table of zero entries leaves them
			// null.
			if(result > this.count) {
				this.ids = new int[result];
				this.names = new String[result];
				this.values = new int[result];
				this.texts = new String[result];
			}

			this.count = result;
			for(int index = 0; index < this.count; index++) {
				this.ids[index] = stream.readInt();
				this.names[index] = stream.readUTF();
				this.values[index] = stream.readInt();
				this.texts[index] = null;
				this.texts[index] = stream.readUTF();
			}
		} catch (IOException e) {
			result = -1;
		} finally {
			try {
				stream.close();
			} catch (IOException closeError) {
				;
			}

		}

		return result;
	}

}
