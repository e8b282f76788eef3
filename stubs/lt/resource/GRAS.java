/*
 * Stand-in for the app wrapper's resource loader (lt.resource.GRAS), which can't be had: it reads
 * the game's data files from the class path as they are, each whole into memory, so that skip()
 * skips as far as asked (the game's readers skip records by their sizes; a buffered class-path
 * stream may skip less).
 */
package lt.resource;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GRAS {
	private GRAS() {
	}

	/** Opens a resource such as "/bin/map.bin"; null when there is none. */
	public static InputStream getResourceAsStream(String name) {
		InputStream in = GRAS.class.getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		try (InputStream resource = in) {
			return new ByteArrayInputStream(resource.readAllBytes());
		} catch (IOException e) {
			return null;
		}
	}

	/** Fills the whole buffer from the stream, or throws EOFException. */
	public static void read(DataInputStream in, byte[] buffer) throws IOException {
		in.readFully(buffer);
	}
}
