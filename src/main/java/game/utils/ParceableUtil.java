package game.utils;

import game.logging.GameLogModule;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.logging.Level;

/**
 * Saves and restores objects (e.g. the state of a script at a checkpoint) with Java serialization.
 */
public final class ParceableUtil {

	/**
	 * An object whose state can be saved with {@link ParceableUtil#serialize(Parceable)}.
	 */
	public interface Parceable extends Serializable {
	}

	private ParceableUtil() {
	}

	/**
	 * @return the serialized object, or null (logged) if it could not be written
	 */
	public static ByteArrayOutputStream serialize(Parceable parceable) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Closing the stream flushes the whole object into bos before it is returned.
		try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			// Every field reached must be serializable; transient fields are skipped.
			oos.writeObject(parceable);
		} catch (Exception e) {
			GameLogModule.get().log(Level.SEVERE, e);
			return null;
		}
		return bos;
	}

	/**
	 * @return the object read from the stream, or empty (logged) if it could not be read
	 */
	public static Optional<Parceable> deserialize(InputStream in) {
		// Closes the given stream as well.
		try (ObjectInputStream ois = new ObjectInputStream(in)) {
			// An object that is not a Parceable fails the cast and also gives empty.
			return Optional.of((Parceable) ois.readObject());
		} catch (Exception e) {
			GameLogModule.get().log(Level.SEVERE, e);
			return Optional.empty();
		}
	}
}
