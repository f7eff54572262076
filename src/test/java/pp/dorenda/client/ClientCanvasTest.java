/*
 * Checks two paths through ClientCanvas without a server: paintLine's marker and label modes, and
 * paint's handling of a missing map and of the Graphics it hands to the additional painter. The
 * canvas replaces paintText with a recorder, so labels are compared as strings rather than as
 * pixels. JUnit makes a new instance for each test method, so the list of labels starts empty in
 * each one.
 */
package pp.dorenda.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vividsolutions.jts.geom.Coordinate;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** ClientCanvas.paintLine's marker modes, on a one-tile map where canvas pixel (x,y) is the point ((128-x)/2,(128-y)/3). */
class ClientCanvasTest {
	final List<String> labels = new ArrayList<String>();
	/**
	 * paintText is overridden to log each label as "text@x", where x is its position's x, instead
	 * of drawing it.
	 */
	final ClientCanvas canvas = new ClientCanvas(null, null, new ServiceConfiguration(1, 1, 256, 256), null) {
		@Override
		public void paintText(Graphics g, Point pos, Color background, String text) {
			labels.add(text + "@" + pos.x);
		}
	};

	/** Points at pixels (100,98), (108,98) and (200,98) joined by an invisible line. */
	static TileArray oneTile() {
		TileArray a = TileTest.array(0, 2);
		a.setTilesx(1);
		a.setTilesy(1);
		a.setTile(new Tile(a, "/0/0", 0, 0, 0, 0));
		return a;
	}

	/**
	 * Each call reuses the canvas but sets a fresh tile array and draws on a new black 300x200
	 * image. Points map to pixels by x=128-2*lon and y=128-3*lat: (14,10) gives (100,98), (10,10)
	 * gives (108,98) and (-36,10) gives (200,98). The line colour has alpha 0, so only markers
	 * change pixels.
	 */
	BufferedImage paintLine(int mode) {
		canvas.tiles = oneTile();
		BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Coordinate[] path = {new Coordinate(14, 10), new Coordinate(10, 10), new Coordinate(-36, 10)};
		canvas.paintLine(img.getGraphics(), new Color(0, 0, 0, 0), path, mode);
		return img;
	}

	@Test
	void markerModes() {
		// Mode 0 leaves the first point black. Mode 1 marks the first and last points but not the
		// middle one at 108, which is probed at 110. Mode 2 marks the middle one too. None of
		// these modes paints a label; mode 3 labels the first and last points with their numbers 1
		// and 3.
		BufferedImage none = paintLine(0), sparse = paintLine(1), all = paintLine(2);
		assertEquals(0, none.getRGB(100, 98) & 0xffffff);
		int marker = sparse.getRGB(100, 98) & 0xffffff;
		assertEquals(0x969696, marker);
		assertEquals(0, sparse.getRGB(110, 98) & 0xffffff);
		assertEquals(marker, sparse.getRGB(200, 98) & 0xffffff);
		assertEquals(marker, all.getRGB(110, 98) & 0xffffff);
		assertEquals(List.of(), labels);
		paintLine(3);
		assertEquals(List.of("1@100", "3@200"), labels);
	}

	/** Painted before any map, the canvas draws nothing; after paint, the copy handed to the painters is disposed. */
	@Test
	void paintBeforeAndAfterMap() {
		// A one-element array lets the anonymous painter hand back the Graphics it was given.
		Graphics[] handed = new Graphics[1];
		ClientCanvas c = new ClientCanvas(null, null, new ServiceConfiguration(1, 1, 256, 256), new DrawRoutePainter() {
			@Override
			public void additionalPaint(Graphics g, AdditionalPainterUtility painter) {
				handed[0] = g;
			}
		});
		BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		c.paint(img.getGraphics());
		// With tiles still null, paint does not reach the additional painter.
		assertNull(handed[0]);
		c.tiles = oneTile();
		c.paint(img.getGraphics());
		// Drawing on the handed Graphics after paint returned must not reach the image. The pixel
		// keeps 0xc8c864, the colour (200,200,100) that ClientWindowTest expects where a tile
		// shows no picture.
		handed[0].setColor(Color.white);
		handed[0].fillRect(0, 0, 10, 10);
		assertEquals(0xc8c864, img.getRGB(5, 2) & 0xffffff);
	}
}
