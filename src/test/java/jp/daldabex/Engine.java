package jp.daldabex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Reads what reached the engine stand-in: the lines of the file that ENGINE_LOG names. */
public final class Engine {
	/**
	 * ENGINE_LOG must be set in the environment, or this class fails to initialize.
	 */
	private static final Path LOG = Paths.get(System.getenv("ENGINE_LOG"));
	private static int mark = 0;

	private Engine() {
	}

	/** From now on, lines() returns only the lines logged after this call. */
	public static void mark() {
		mark = all().size();
	}

	public static List<String> lines() {
		List<String> all = all();
		// Clamping keeps lines() working if the log became shorter than the mark.
		return new ArrayList<String>(all.subList(Math.min(mark, all.size()), all.size()));
	}

	/** Runs the main looper until a line that starts with the prefix has arrived since mark(). */
	public static String await(String prefix) {
		long end = System.currentTimeMillis() + 10_000;
		while (System.currentTimeMillis() < end) {
			// Runs posted work before each check, since engine calls may be queued on the main
			// looper.
			Game.idle();
			for (String line : lines()) {
				if (line.startsWith(prefix)) {
					return line;
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("No engine line " + prefix + " in " + lines());
	}

	private static List<String> all() {
		try {
			// A log not yet created reads as empty.
			return Files.exists(LOG) ? Files.readAllLines(LOG, StandardCharsets.UTF_8) : new ArrayList<String>();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
