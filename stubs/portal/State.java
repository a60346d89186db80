/*
 * Portal stand-in: what the portal keeps between runs, under target/portal/: its counters, the ids
 * it hands out, and the portlet preferences (portal.properties), beside the database, the stored
 * documents and the written mails.
 */
package portal;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Properties;

public class State {

	/** The folder of the portal's state: the system property portal.dir, else target/portal. */
	public static final File DIR = new File(System.getProperty("portal.dir", "target/portal"));

	public static synchronized String get(String key) {
		return _properties.getProperty(key);
	}

	/** The id given to key, the first time it is asked for. */
	public static synchronized long id(String key) {
		String id = get(key);

		if (id == null) {
			id = String.valueOf(increment("id"));

			set(key, id);
		}

		return Long.parseLong(id);
	}

	public static synchronized long increment(String name) {
		long count = Long.parseLong(_properties.getProperty("counter." + name, "0")) + 1;

		set("counter." + name, String.valueOf(count));

		return count;
	}

	public static synchronized void set(String key, String value) {
		_properties.setProperty(key, value);

		try (Writer writer = new FileWriter(_FILE)) {
			_properties.store(writer, null);
		}
		catch (IOException ioException) {
			throw new UncheckedIOException(ioException);
		}
	}

	private static Properties _load() {
		Properties properties = new Properties();

		DIR.mkdirs();

		if (_FILE.exists()) {
			try (Reader reader = new FileReader(_FILE)) {
				properties.load(reader);
			}
			catch (IOException ioException) {
				throw new UncheckedIOException(ioException);
			}
		}

		return properties;
	}

	private static final File _FILE = new File(DIR, "portal.properties");

	private static final Properties _properties = _load();

}
