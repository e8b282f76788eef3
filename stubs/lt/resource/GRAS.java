/*
 * Stand-in for the app wrapper's resource loader (lt.resource.GRAS), which can't be had: it reads
 * the game's data files from the class path as they are.
 */
package lt.resource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GRAS {
	private GRAS() {
	}

	/** Opens a resource such as "/bin/map.bin"; null when there is none. */
	public static InputStream getResourceAsStream(String name) {
		return GRAS.class.getResourceAsStream(name);
	}

	/** Fills the whole buffer from the stream, or throws EOFException. */
	public static void read(DataInputStream in, byte[] buffer) throws IOException {
		in.readFully(buffer);
	}
}
