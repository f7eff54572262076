/*
 * Shares one window across all tests, opened once in open. The test marked Order(1) reads the
 * untouched start state, and the others run after it. The zoom, turn and setPos tests step back to
 * zoom 0, angle 0.0 and the start point before they end, so that the shared window stays usable
 * for the tests that follow.
 */
package pp.dorenda.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 1 to 5 in the window that Client.main opens against the map service stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientWindowTest {
	static ClientWindow w;

	@BeforeAll
	static void open() throws Exception {
		w = ClientWindow.open();
	}

	/**
	 * One pixel of slack in each axis absorbs rounding between geographic and pixel coordinates.
	 */
	static void assertNear(Point expected, Point actual) {
		assertTrue(Math.abs(expected.x - actual.x) <= 1 && Math.abs(expected.y - actual.y) <= 1, "expected " + expected + ", was " + actual);
	}

	@Test
	@Order(1)
	void startShowsTheMapAroundTheStartPoint() {
		assertEquals("Web Service Map Viewer", w.frame.getTitle());
		assertEquals("0", w.zoomField.getText());
		assertEquals("0.0", w.angleField.getText());
		// The position text puts latitude first with six decimals, while pixel takes longitude
		// first. The start point lands at (400,250).
		assertEquals("49.466000,-11.160000", w.posField.getText());
		assertNear(new Point(400, 250), w.pixel(-11.16, 49.466));
		// Every tile of the start map got a picture, since at zoom 0 all its tiles lie close to
		// the start point.
		for (int i = 0; i < w.canvas.tiles.getTilesx(); i++)
			for (int j = 0; j < w.canvas.tiles.getTilesy(); j++)
				assertNotNull(w.canvas.tiles.getTile(i, j).getImage());
	}

	@Test
	void zoomStepsThroughAllZoomsAndStopsAtTheEnds() throws Exception {
		// The map opens at zoom 0, so zooming in is disabled; seven steps out reach zoom 7, the
		// last of eight.
		assertFalse(w.button("Zoom in").isEnabled());
		for (int i = 1; i < 8; i++) {
			w.click("Zoom out");
			assertEquals("" + i, w.zoomField.getText());
		}
		assertFalse(w.button("Zoom out").isEnabled());
		// Pixels per degree of longitude halve with each step out: 20000/2^7 = 156.25. A 256-pixel
		// tile then spans about 1.64 degrees, so the neighbouring tile centres lie beyond the 0.5
		// degrees around the start point for which MapServer draws pictures.
		assertEquals(20000.0 / 128, w.canvas.tiles.getPixelperdeglong(), 1e-9);
		// at zoom 7 only the centre tile lies in the rendered area: the others are crossed yellow boxes
		assertEquals(new Color(200, 200, 100), ClientWindow.color(w.paint(), new Point(5, 5), 0, 0));
		for (int i = 6; i >= 0; i--) {
			w.click("Zoom in");
			assertEquals("" + i, w.zoomField.getText());
		}
		assertFalse(w.button("Zoom in").isEnabled());
		assertTrue(w.button("Zoom out").isEnabled());
		assertEquals(20000.0, w.canvas.tiles.getPixelperdeglong(), 1e-9);
	}

	@Test
	void turnStepsThroughTheAnglesAndWrapsAround() throws Exception {
		// Each turn moves by 360/8 = 45 degrees. Two left turns from 45 wrap below zero to 315,
		// and one right turn from 315 wraps to 0.0.
		w.click("Turn right");
		assertEquals("45.0", w.angleField.getText());
		assertEquals(45.0, w.canvas.tiles.getAngle());
		w.click("Turn left");
		w.click("Turn left");
		assertEquals("315.0", w.angleField.getText());
		assertEquals(315.0, w.canvas.tiles.getAngle());
		w.click("Turn right");
		assertEquals("0.0", w.angleField.getText());
	}

	@Test
	void setPosRecentresAndKeepsTheOldPositionOnBadText() throws Exception {
		// The position is entered as latitude,longitude and shown back with six decimals once the
		// map has recentred on it.
		w.setPos("49.5,-11.1");
		assertEquals("49.500000,-11.100000", w.posField.getText());
		assertNear(new Point(400, 250), w.pixel(-11.1, 49.5));
		// A space instead of a comma, a word for the longitude and an empty latitude are each
		// rejected, and the previous position stays.
		for (String bad : new String[] {"49.4 -11.2", "49.4,east", ",-11.2"}) {
			w.setPos(bad);
			assertEquals("49.500000,-11.100000", w.posField.getText());
		}
		// Returns to the start point for the tests that follow.
		w.setPos("49.466,-11.16");
	}

	@Test
	void clickCentresTheMapAndIgnoresClicksBesideTheTiles() throws Exception {
		// Pressing on a point's pixel recentres the map on that point, so it moves to (400,250).
		Point p = w.pixel(-11.165, 49.469);
		w.press(p.x, p.y);
		assertNear(new Point(400, 250), w.pixel(-11.165, 49.469));
		String pos = w.posField.getText();
		// Presses far to the right of the tiles and far below them leave the position unchanged.
		w.press(1200, 250);
		w.press(400, 1000);
		assertEquals(pos, w.posField.getText());
	}
}
