package game.utils;

import game.logging.GameLogModule;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;

/**
 * Input/output helpers.
 */
public final class IOUtil {

	private IOUtil() {
	}

	/**
	 * @return the SHA-256 of the UTF-8 bytes of text, as 64 lowercase hex digits
	 */
	public static String getSHA256(String text) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// %x formats a negative byte as unsigned, so -1 becomes "ff".
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * Reads the whole text and closes the reader. A read error is logged and gives "".
	 */
	public static String readFile(Reader reader) {
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[4096];
		try {
			int read;
			while ((read = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, read);
			}
		} catch (IOException e) {
			GameLogModule.get().log(Level.SEVERE, e);
			// Text read before the error is discarded.
			return "";
		} finally {
			try {
				// Closed on every path; a failed close is only logged, and the text is still
				// returned.
				reader.close();
			} catch (IOException e) {
				GameLogModule.get().log(Level.WARNING, e);
			}
		}
		return sb.toString();
	}
}
