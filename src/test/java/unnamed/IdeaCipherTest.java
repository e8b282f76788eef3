package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdeaCipherTest {
	@Test
	public void decryptsTheCiphertextOfAKnownKeyAndPlaintext() {
		IdeaCipher cipher = new IdeaCipher();
		// key words 1..8, plaintext words 0..3: the cipher's published test vector
		cipher.setKey("\0\1\0\2\0\3\0\4\0\5\0\6\0\7\0\10");
		// Only the leading block is compared, so anything after it is ignored.
		assertTrue(cipher.decrypt("11fbed2b01986de5").startsWith("\0\0\0\1\0\2\0\3"));
	}
}
