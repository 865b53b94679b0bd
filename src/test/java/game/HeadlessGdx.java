package game;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.IntBuffer;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;

/**
 * Test helper: starts libGDX's headless backend once and gives it a GL20 that accepts every call, reports shaders
 * compiled and programs linked, and hands out fresh object names, so that SpriteBatch, Stage and Texture can be built.
 * The screen reports 1280x720 pixels (the game's virtual size), so stages map screen touches onto their actors.
 */
public final class HeadlessGdx {

	private static boolean started;
	private static int names = 1;

	private HeadlessGdx() {
	}

	public static synchronized void start() {
		// Runs once per JVM; synchronized so concurrent callers cannot start two backends.
		if (started) {
			return;
		}
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = -1; // the tests drive the game themselves
		// Gdx.files.external (preferences, the game's database file) is read from user.home once, when the backend
		// starts: a directory of its own keeps the tests away from the files of a real player.
		String home = System.getProperty("user.home");
		try {
			System.setProperty("user.home", Files.createTempDirectory("gdx-test-home").toString());
			new HeadlessApplication(new ApplicationAdapter() {
			}, config);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			// Restored even on failure; the backend keeps the temporary directory it read at
			// start.
			System.setProperty("user.home", home);
		}
		GL20 gl = (GL20) Proxy.newProxyInstance(HeadlessGdx.class.getClassLoader(), new Class<?>[] { GL20.class },
				(proxy, method, args) -> {
					String name = method.getName();
					// Compile and link status queries: writing 1 at the buffer's position, without
					// moving it, reports success.
					if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
						IntBuffer out = (IntBuffer) args[2];
						out.put(out.position(), 1);
						return null;
					}
					if (name.startsWith("glCreate") || name.startsWith("glGen")) {
						// Names count up from 1, because 0 means no object in GL.
						return names++;
					}
					Class<?> type = method.getReturnType();
					if (type == String.class) {
						// Every other call returns the default of its return type; info logs come
						// back empty.
						return "";
					}
					if (type == boolean.class) {
						return false;
					}
					if (type == int.class) {
						return 0;
					}
					if (type == float.class) {
						return 0f;
					}
					// Covers void methods and object returns.
					return null;
				});
		// Assigned after the backend is built, because building it sets these fields itself.
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		Gdx.graphics = new MockGraphics() {
			@Override
			public int getWidth() {
				return 1280;
			}

			@Override
			public int getHeight() {
				return 720;
			}
		};
		// Set last, so a start that threw is tried again on the next call.
		started = true;
	}
}
