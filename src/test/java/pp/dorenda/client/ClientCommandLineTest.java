/*
 * Runs Client with each row's arguments in a separate java process, using the current JVM binary
 * and class path. It captures everything the process prints, then checks the exit code and a
 * fragment of text. The rows cover the help text, malformed options, a bad port, painter-specific
 * help via -?? and errors in loading or configuring a painter. Several rows expect exit code 0
 * even though they print a message.
 */
package pp.dorenda.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Jobs 6 and 7: the help and error paths of Client.main end the process, so each runs in a child
 * java process on the built classes.
 */
class ClientCommandLineTest {
	/**
	 * Painter class names passed after -c, including the ones the -?? rows ask for help on.
	 */
	static final String ROUTE = "pp.dorenda.client.DrawRoutePainter", UNIVERSAL = "pp.dorenda.client.UniversalPainter";

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"-?                                | 0 | -h: host",
		"-x                                | 1 | Unknown option -x",
		"localhost                         | 1 | Argument without option",
		"-h -p 8090                        | 1 | Two options without argument",
		"-h localhost -p 80a               | 1 | Illegal port nr 80a",
		"-h localhost                      | 0 | Host or port not specified",
		"-c " + ROUTE + " -??              | 0 | Required argument: <filename>",
		"-c " + UNIVERSAL + " -??          | 0 | POLYGON <col=r,b,g,a>",
		"-??                               | 1 | Help required but no additional painter specified",
		"-a route.txt                      | 1 | Argument passed but no additional painter specified",
		"-c " + ROUTE + " -h localhost -p 1 | 0 | Additional painter DrawRoutePainter requires an argument",
		"-c no.SuchPainter                 | 1 | Error instatiating additional painter no.SuchPainter",
		"-c " + ROUTE + " -a nofile.txt    | 0 | Error passing argument to DrawRoutePainter:",
	})
	void printsItsMessageAndStops(String args, int exitCode, String message) throws Exception {
		// Each row gives the arguments, split on runs of spaces, the exit code, and text that the
		// combined output must contain.
		List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "pp.dorenda.client.Client"));
		cmd.addAll(List.of(args.trim().split(" +")));
		// Merging stderr into stdout lets one read find the message whichever stream it is written
		// to.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Output is read to its end before waiting, so a child that writes a lot cannot block on a
		// full pipe. waitFor returns false if the process is still running after 30 seconds.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertTrue(out.contains(message), out);
		assertEquals(exitCode, p.exitValue(), out);
	}
}
