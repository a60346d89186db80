package as.asac.contact;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

import portal.Start;

/**
 * Dispatches requests to the portlets through the portal's start, in a portal of its own
 * (target/portal-test), and returns what the portal shows.
 */
public class PortalTestUtil {

	public static String run(String... lines) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		// The portal writes what it shows to standard output. The stream is restored in finally
		// even when a dispatch throws.
		System.setOut(new PrintStream(bytes, true, "UTF-8"));

		try {
			for (String line : lines) {
				_start.dispatch(line);
			}
		}
		finally {
			System.setOut(out);
		}

		String output = bytes.toString(StandardCharsets.UTF_8.name());

		// This is echoed so the test log still shows the output.
		out.print(output);

		return output;
	}

	private static Start _start() {
		try {
			// The directory is wiped once per JVM before the single Start, so all test classes
			// share one fresh portal.
			FileUtils.deleteDirectory(new File(System.getProperty("portal.dir")));

			return new Start();
		}
		catch (Exception exception) {
			throw new IllegalStateException(exception);
		}
	}

	private static final Start _start = _start();

}
