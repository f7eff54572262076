/*
 * Checks DrawRoutePainter in a window opened by Client.main and on its own. configure reads a file
 * of longitude,latitude lines and returns null on success or an error message. Drawing is checked
 * by colour at screen pixels: red for the start flag, green for the end flag and blue for the
 * line.
 */
package pp.dorenda.client;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 8: the route painter, loaded by Client.main with -c and -a. */
class DrawRoutePainterTest {
	@TempDir
	Path dir;

	/**
	 * Writes text to a temporary route file and configures a fresh painter with it.
	 */
	String configure(String text) throws Exception {
		Path f = dir.resolve("route.txt");
		Files.writeString(f, text);
		return new DrawRoutePainter().configure(f.toString());
	}

	static boolean reddish(Color c) {
		return c.getRed() > 200 && c.getGreen() < 100 && c.getBlue() < 100;
	}

	static boolean greenish(Color c) {
		return c.getGreen() > 200 && c.getRed() < 100 && c.getBlue() < 100;
	}

	@Test
	void drawsTheRouteWithStartAndZielFlagsThatTurnWithTheMap() throws Exception {
		Path f = dir.resolve("route.txt");
		Files.writeString(f, "-11.15800500,49.46591000\n-11.16800500,49.46591000\n-11.1700500,49.4671000\n");
		ClientWindow w = ClientWindow.open("-c", "pp.dorenda.client.DrawRoutePainter", "-a", f.toString());
		BufferedImage img = w.paint();
		// Flags are probed 10 pixels to the right of their point and 40 above it. The line probe
		// at -11.163 lies between the first two points, which share a latitude.
		Point start = w.pixel(-11.158005, 49.46591), end = w.pixel(-11.1700500, 49.4671);
		assertTrue(reddish(ClientWindow.color(img, start, 10, -40)));
		assertTrue(greenish(ClientWindow.color(img, end, 10, -40)));
		Color line = ClientWindow.color(img, w.pixel(-11.163, 49.46591), 0, 0);
		assertTrue(line.getBlue() > line.getRed() + 50, line.toString());
		// Two right turns rotate the map by 90 degrees. The end point moves more than 50 pixels,
		// yet its green flag still sits at the same offset from it.
		w.click("Turn right");
		w.click("Turn right");
		Point turned = w.pixel(-11.1700500, 49.4671);
		assertTrue(turned.distance(end) > 50);
		assertTrue(greenish(ClientWindow.color(w.paint(), turned, 10, -40)));
	}

	@Test
	void fileErrorsAreReported() throws Exception {
		// A blank line is skipped, so a file with one point after it is accepted.
		assertNull(configure("\n-11.158,49.465\n"));
		assertTrue(configure("-11.158;49.465\n").contains("no ',' in line -11.158;49.465"));
		assertTrue(configure("-11.158,north\n").contains("illegal nr in line -11.158,north"));
		// For a missing file, the message names the exception's class.
		assertTrue(new DrawRoutePainter().configure(dir.resolve("none.txt").toString()).contains("FileNotFoundException"));
	}
}
