/*
 * Checks UniversalPainter's shape file. It holds command lines POSITIONS, LINE or POLYGON with
 * key=value modifiers, each followed by longitude,latitude lines. After the file name, ";" adds
 * the map start position: s, e, c or a longitude,latitude pair. configure returns null on success
 * or an error text, and preferredMapStartPosition then gives the chosen point, or null. Drawing is
 * checked in a window opened by Client.main, and parse errors are checked one bad line at a time.
 */
package pp.dorenda.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vividsolutions.jts.geom.Coordinate;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Job 9, and job 7's preferred start position: the universal painter loaded by Client.main. */
class UniversalPainterTest {
	@TempDir
	Path dir;

	/**
	 * The painter from the last configure call, read by the start-position assertions.
	 */
	UniversalPainter painter;

	/** Client.main configures a painter once, so each call takes a new one. */
	String configure(String text, String mappos) throws Exception {
		Path f = dir.resolve("shapes.txt");
		Files.writeString(f, text);
		painter = new UniversalPainter();
		return painter.configure(f + mappos);
	}

	@Test
	void drawsPositionsLineAndPolygonAtItsOwnStartPosition() throws Exception {
		Path f = dir.resolve("shapes.txt");
		Files.writeString(f, "POSITIONS col=255,0,0,255 rad=40 text=\"a point\"\n-11.150,49.470\n"
				+ "LINE col=0,0,255,255 mode=2 startflag=\"Go\" endflag=\"End\"\n-11.155,49.462\n-11.165,49.462\n"
				+ "POLYGON col=0,255,0,255\n-11.170,49.464\n-11.180,49.464\n-11.175,49.470\n");
		// The position after ";" is given longitude first, while the position field shows it
		// latitude first.
		ClientWindow w = ClientWindow.open("-c", "pp.dorenda.client.UniversalPainter", "-a", f + ";-11.165,49.466");
		assertEquals("49.466000,-11.165000", w.posField.getText());
		BufferedImage img = w.paint();
		assertEquals(Color.red, ClientWindow.color(img, w.pixel(-11.150, 49.470), 0, 14));
		// The line's Go and End flags are probed 10 pixels right of each end and 40 above it, and
		// are drawn in the line's blue. -11.160 lies midway along the line, and (-11.175,49.466)
		// lies inside the green triangle.
		assertEquals(Color.blue, ClientWindow.color(img, w.pixel(-11.155, 49.462), 10, -40));
		assertEquals(Color.blue, ClientWindow.color(img, w.pixel(-11.165, 49.462), 10, -40));
		assertEquals(Color.blue, ClientWindow.color(img, w.pixel(-11.160, 49.462), 0, 0));
		assertEquals(Color.green, ClientWindow.color(img, w.pixel(-11.175, 49.466), 0, 0));
	}

	@Test
	void mapPositionIsTheFirstLastMeanOrGivenPosition() throws Exception {
		// A point before any command and a POLYGON with no points are both accepted. With the
		// three points, s gives (-11,49), e gives (-13,48), and c gives their mean:
		// ((-11-12-13)/3, (49+50+48)/3) = (-12,49).
		String file = "-11.0,49.0\nLINE\n-12.0,50.0\n-13.0,48.0\nPOLYGON\n";
		// Without ";" no start position is chosen.
		assertNull(configure(file, ""));
		assertNull(painter.preferredMapStartPosition());
		assertNull(configure(file, ";s"));
		assertEquals(new Coordinate(-11.0, 49.0), painter.preferredMapStartPosition());
		assertNull(configure(file, ";e"));
		assertEquals(new Coordinate(-13.0, 48.0), painter.preferredMapStartPosition());
		assertNull(configure(file, ";c"));
		assertEquals(new Coordinate(-12.0, 49.0), painter.preferredMapStartPosition());
		assertNull(configure(file, ";-11.5,49.5"));
		assertEquals(new Coordinate(-11.5, 49.5), painter.preferredMapStartPosition());
		// A given position needs a comma and two numbers.
		assertTrue(configure(file, ";-11.5").contains("there is no ','"));
		assertTrue(configure(file, ";-11.5,x").contains("has an illegal number"));
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"POSITIONS rad                   | no '=' in rad",
		"POSITIONS col=1,2,3             | with 3 color components (expect 4)",
		"POSITIONS col=1,2,3,x           | illegal color component x",
		"POSITIONS col=1,2,3,300         | IllegalArgumentException",
		"POSITIONS rad=x                 | illegal rad x",
		"POSITIONS rad=2                 | rad 2 out of range",
		"LINE mode=x                     | illegal mode x",
		"LINE mode=4                     | mode 4 out of range",
		"POSITIONS text=abc\"            | must start with \"",
		"POSITIONS text=\"abc            | must end with \"",
		"POSITIONS size=3                | unknown modifier size",
		"POSITIONS mode=1                | modifier mode not allowed for POSITIONS",
		"POSITIONS endflag=\"b\"         | modifier endflag not allowed for POSITIONS",
		"LINE rad=5                      | modifier rad not allowed for LINE",
		"LINE text=\"a b\"               | modifier text not allowed for LINE",
		"POLYGON startflag=\"a\"         | modifier startflag not allowed for POLYGON",
		"CIRCLE                          | unknown cmd CIRCLE",
		"-11.1;49.4                      | no ',' in line -11.1;49.4",
		"-11.1,north                     | illegal nr in line -11.1,north",
	})
	void fileErrorsAreReportedWithTheirLine(String line, String message) throws Exception {
		// Each bad line follows a valid first point, so the error comes from that line, and every
		// message starts with "Error reading file". Colours need four integer components, and 300
		// ends in IllegalArgumentException. rad 2 and mode 4 are out of range, and text needs
		// quotes at both ends. POSITIONS rejects mode and endflag, LINE rejects rad and text, and
		// POLYGON rejects startflag.
		String m = configure("-11.0,49.0\n" + line + "\n", ";s");
		assertTrue(m.startsWith("Error reading file") && m.contains(message), m);
	}
}
