/*
 * Checks Tile's conversions between degrees and tile pixels, and how TileArray indexes its tiles.
 * array builds a 2x2 array of 256-pixel tiles whose latitude scale is 1.5 times the longitude
 * scale.
 */
package pp.dorenda.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/** The geometry that the map, the clicks and the painters rest on. */
class TileTest {
	static TileArray array(double angle, double pixelperdeg) {
		TileArray a = new TileArray();
		a.setTilesx(2);
		a.setTilesy(2);
		a.setAngle(angle);
		a.setPixelperdeglong(pixelperdeg);
		a.setPixelperdeglat(pixelperdeg * 1.5);
		a.setTilesizex(256);
		a.setTilesizey(256);
		return a;
	}

	@Test
	void geo2pixelAndPixel2geoUndoEachOtherAtATurnedAngle() {
		Tile t = new Tile(array(135, 20000), "/t", 0, 0, -11.16, 49.466);
		// Going from pixel to degrees and back returns the same ints. Going from degrees to pixel
		// and back stays within one pixel: 1/20000 degree of longitude and 1/30000 of latitude.
		double[] geo = t.pixel2geo(30, 200);
		assertArrayEquals(new int[] {30, 200}, t.geo2pixel(geo[0], geo[1]));
		int[] xy = t.geo2pixel(-11.17, 49.47);
		geo = t.pixel2geo(xy[0], xy[1]);
		assertEquals(-11.17, geo[0], 1.0 / 20000);
		assertEquals(49.47, geo[1], 1.0 / 30000);
		// a quarter turn: 0.001 degrees west of the centre lies 20 pixels below it
		assertArrayEquals(new int[] {128, 148}, new Tile(array(90, 20000), "/t", 0, 0, -11.16, 49.466).geo2pixel(-11.161, 49.466));
	}

	@Test
	void tileArrayTakesItsOriginFromTheFirstTile() {
		TileArray a = array(0, 1);
		// Later tiles are stored at their index minus the first tile's index: (6,8) less (5,7)
		// gives (1,1).
		Tile first = new Tile(a, "/5/7", 5, 7, 0, 0), second = new Tile(a, "/6/8", 6, 8, 0, 0);
		a.setTile(first);
		a.setTile(second);
		assertSame(first, a.getTile(0, 0));
		assertSame(second, a.getTile(1, 1));
	}
}
