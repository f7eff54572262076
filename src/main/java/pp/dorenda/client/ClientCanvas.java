package pp.dorenda.client;

import com.vividsolutions.jts.geom.Coordinate;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * Fixed 800x500 map view. It is also the AdditionalPainterUtility handed to every painter, so
 * painter drawing goes through this canvas's geo-to-pixel mapping and offset.
 */
public class ClientCanvas extends Canvas implements MouseListener, MouseMotionListener, AdditionalPainterUtility {
	public static final int SCREENSIZEX =800;					// Breite des Bildschirms
	public static final int SCREENSIZEY =500;					// Hoehe des Bildschirms

	private final Font addPaintFont = new Font("Serif", Font.BOLD, 16);				// Used text size for all additional painters
	private FontMetrics addPaintFontMet = null;			// Font metrics for addPaintFont

	private final Color whiteTr=new Color(255,255,255,150);				// Semi-transparent white
	private final Color blackTr=new Color(0,0,0,150);					// Semi-transparent black
	
	private Client client = null;
	private ServiceClient serviceClient = null;
	private ServiceConfiguration configuration = null;				// Description infos about configuration of the server
	TileArray tiles = null;							// Actual array of all relevant tiles
	/**
	 * The constructor copies both sizes from the configuration, and mousePressed divides by them,
	 * so the server must report sizes above zero.
	 */
	private int tileSizePixelX=-1, tileSizePixelY=-1; 	// Size of a tile in pixel. Taken from the server configuration.
	// Positional data and zoom/angle data for the current screen.
	private double lastPosX, lastPosY;
	private int lastZoom, lastAngle;
	// Virtual canvas offset. The screen is only part of a larger map. The visible area ranges from (offsetX, offsetY) to (offsetX + SCREENSIZEX, offsetY + SCREENSIZEY)
	private int offsetX = 0;
	private int offsetY = 0;

	private Vector<AdditionalPainter> additionalPainter = new Vector<AdditionalPainter> ();

	public ClientCanvas (	Client client, ServiceClient serviceClient,
							ServiceConfiguration configuration, AdditionalPainter paint) {
		this.client = client;
		if (paint != null) additionalPainter.add(paint);
		this.serviceClient = serviceClient;
		tileSizePixelX = configuration.getTilesizex();
		tileSizePixelY = configuration.getTilesizey();
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	@Override
	public void paint (Graphics g) {
		// Nothing is drawn until a paintMap has succeeded and set tiles.
		if (tiles == null) return;
		// Clipped copy limited to the 800x500 window, so tiles that reach past the offset area are
		// cut off.
		g = g.create(0, 0, ClientCanvas.SCREENSIZEX, ClientCanvas.SCREENSIZEY);
		
		// Draw the background.
		for (int ti=0; ti<tiles.getTilesx(); ti++) {
			for (int tj=0; tj<tiles.getTilesy(); tj++) {
				// Tile (ti,tj) is drawn at ti*tileSize - offset. For example, with 256-pixel tiles
				// and offsetX 100, column 1 starts at x=156. A tile without an image gets a yellow
				// box with a cross, so gaps stay visible.
				BufferedImage img = tiles.getTile (ti, tj).getImage();			// Image can be null for a tile!!
				if (img == null) {
					g.setColor(new Color(200,200,100));
					g.fillRect(ti * tileSizePixelX - offsetX, tj * tileSizePixelY - offsetY, tileSizePixelX, tileSizePixelY);				// zeichnet alles gelb
					g.setColor(Color.black);
					g.drawLine(ti * tileSizePixelX - offsetX, tj * tileSizePixelY - offsetY,
							ti * tileSizePixelX + tileSizePixelX - offsetX, tj * tileSizePixelY + tileSizePixelY - offsetY);
					g.drawLine(ti * tileSizePixelX - offsetX, tj * tileSizePixelY + tileSizePixelY - offsetY,
							ti * tileSizePixelX + tileSizePixelX - offsetX, tj * tileSizePixelY - offsetY);				// zeichnet ein Kreuz ein
				} else {
					g.drawImage(img, ti * tileSizePixelX - offsetX, tj * tileSizePixelY - offsetY, null);
				}
			}
		}

		// Additional elements are painted over the map
		for (int i=0; i<additionalPainter.size(); i++) 
			additionalPainter.get(i).additionalPaint (g, this);
		g.dispose();
	}
	/**Wrapper call for paint calls from its AdditionalPainter.
	 * 
	 * @param path
	 */
	@Override
	public void paintLine(Graphics g, Color col, Coordinate[] path, int modeMarker) {
		g.setColor(col);
		if (path == null || path.length < 2) {
			return;
		}
		Point last = geo2Pixel (path[0]);
		if (last == null) return;
		// The radius-4 disc test (px*px+py*py <= 16) keeps 49 of the 81 offsets, so each segment
		// is drawn 49 times.
		for (int i=1; i<path.length; i++) {
			Point p = geo2Pixel (path[i]);
			// Thick line: the segment is drawn repeatedly within a radius of 4 pixels
			for (int px=-4; px<=4; px++) 
				for (int py=-4; py<=4; py++)
					if (px*px + py*py <= 16)
						g.drawLine(last.x + px, last.y + py, p.x + px, p.y + py);
			last = p;
		}
		// Marker modes: 1 puts a marker on a point only if it is more than 10 px from the last
		// marker (squared 100). 2 puts a marker on every point. 3 draws numbered labels more than
		// about 22 px apart (squared 500).
		if (modeMarker > 0) {
			int mindist = 100;			// Minimum squared pixel distance between two markers
			// Starts far off the canvas, so the first point always gets a marker.
			int lastX = -10000, lastY = -10000;
			if (modeMarker == 3) mindist = 500;			// Special case: larger distance between numbered markers
			for (int i=0; i<path.length; i++) {
				Point p = geo2Pixel (path[i]);
				if (modeMarker == 2 ||			// Do not check distances
				    (p.x - lastX) * (p.x - lastX) + (p.y - lastY) * (p.y - lastY) > mindist) {
					if (modeMarker == 3) {		// Special case: Marker contains order number
						// Labels are the 1-based point index, so points skipped for distance leave
						// gaps in the numbering.
						paintText (g, p, Color.white, (i + 1) + "");
					} else {
						g.setColor(whiteTr);			// Fill color is white but transparent
						g.fillOval(p.x-5, p.y-5, 10, 10);
						g.setColor(blackTr);
						g.drawOval(p.x-5, p.y-5, 10, 10);
					}
					lastX = p.x;
					lastY = p.y;
				}
			}
		}
	}
	/**Wrapper call for paint calls from its AdditionalPainter.
	 * 
	 * @param polygon
	 */
	@Override
	public void paintPolygon(Graphics g, Color col, Coordinate[] polygon) {
		// At least three corners are needed; shorter input draws nothing.
		if (polygon == null || polygon.length < 3) return;
		int coordsx[] = new int[polygon.length];		// Pixel coordinates
		int coordsy[] = new int[polygon.length];
		for (int i=0; i<polygon.length; i++) {
			Point p = geo2Pixel (polygon[i]);
			coordsx[i] = p.x;
			coordsy[i] = p.y;
		}
		g.setColor(col);
		g.fillPolygon(coordsx, coordsy, coordsx.length);
		g.setColor(blackTr);			// Thinner outline for polygon
		g.drawPolygon(coordsx, coordsy, coordsx.length);
	}
	/**Wrapper call for paint calls from its AdditionalPainter.
	 * 
	 * painting of a simple geolocation.
	 */
	@Override
	public void paintPositionMarker(Graphics g, Color col, Coordinate coord, int diameter, String text) {
		Point pos = geo2Pixel (coord);
		if (pos == null) return;
		g.setColor(col);
		// Centers the circle on pos. With an odd diameter such as 7, integer division gives an
		// offset of 3.
		g.fillOval (pos.x-diameter/2, pos.y-diameter/2, diameter, diameter);
		g.setColor(blackTr);
		g.drawOval (pos.x-diameter/2, pos.y-diameter/2, diameter, diameter);
		if (text != null && !text.trim().equals("")) {
			paintText (g, pos, whiteTr, text);			// Paints the string on the position, with transparent white background
		}
	}
	/**Wrapper call for paint calls from its AdditionalPainter.
	 * 
	 * painting of flags for places
	 */
	@Override
	public void paintFlag(Graphics g, Color col, Coordinate latlong, String text) {
		Point pos = geo2Pixel (latlong);
		if (pos == null) return;
		
		// The flag shadow
        int[] xPoints = new int[6];
        int[] yPoints = new int[6];

        // Scales only the shadow corners; the pole and the flag use fixed pixel sizes.
        float scale0 = 1.0f;			// Size of flag
        xPoints[0] = pos.x;      yPoints[0] = pos.y;
        xPoints[1] = pos.x + (int)(scale0 * 10);	yPoints[1] = pos.y - (int)(scale0 * 15);
        xPoints[2] = pos.x + (int)(scale0 * 30);	yPoints[2] = pos.y - (int)(scale0 * 15);
        xPoints[3] = pos.x + (int)(scale0 * 40);	yPoints[3] = pos.y - (int)(scale0 * 30);
        xPoints[4] = pos.x + (int)(scale0 * 19);	yPoints[4] = pos.y - (int)(scale0 * 30);
        xPoints[5] = pos.x - 1;      yPoints[5] = pos.y;

        g.setColor(new Color (100,100,100,100));		// Transparent gray
        g.fillPolygon(xPoints, yPoints, 6);

        
        // The pole 
        g.setColor (Color.black);
        // The pole rises 50 px from the position, and the 20x25 flag hangs from its top.
        g.drawLine(pos.x, pos.y, pos.x, pos.y-50);			// Pole
        g.drawLine(pos.x-1, pos.y, pos.x-1, pos.y-50);		// Doubled line width
        g.setColor (col);					// Flag color
        g.fillRect (pos.x+1, pos.y-50, 20, 25);
        g.setColor (Color.black);
        g.drawRect (pos.x+1, pos.y-50, 20, 25);
        
		if (text != null && !text.trim().equals("")) {
			// The label is centered 10 px below the foot of the pole.
			paintText (g, new Point (pos.x, pos.y+10), col, text);			// Paints the string below the flag, with the flag color as background
		}
	}
	/**Wrapper call for paint calls from its AdditionalPainter.
	 * 
	 * painting a string
	 */
	@Override
	public void paintText(Graphics g, Point pos, Color background, String text) {
		g.setFont (addPaintFont);
		// The metrics are taken from the first Graphics used and then reused for every later call.
		if (addPaintFontMet == null)
			addPaintFontMet = g.getFontMetrics(addPaintFont);
		int linwid = addPaintFontMet.stringWidth(text);
		// Box height is 80% of the font height, for example 20 becomes 16. The box is 2 px wider
		// than the text on each side, and the baseline sits 4 px below pos.
		int liheight = addPaintFontMet.getHeight() * 8 / 10;
		int lidescent = addPaintFontMet.getDescent();
		g.setColor(background);
		g.fillRect (pos.x-linwid/2-2, 4+pos.y-liheight+lidescent, linwid+4, liheight);
		g.setColor(Color.blue);
		g.drawRect (pos.x-linwid/2-2, 4+pos.y-liheight+lidescent, linwid+4, liheight);
		g.setColor(Color.black);
		g.drawString(text, pos.x - linwid/2, pos.y+4);
	}
	
	/**Converts a geodetical coordinate to a pixel position in the current canvas.
	 * @return Pixel coordinate, or null if there are no tiles or no center tile. PixelCoords are for the canvas, and not for screen.
	 */
	@Override
	public Point geo2Pixel (Coordinate coord) {
		// Returns null until a map is loaded. Callers here check the result before drawing a
		// marker or flag.
		if (tiles == null) 
			return null;
		// The conversion is done by the center tile of the array, shifted by the canvas offset.
		int tilex = tiles.getTilesx() / 2;
		int tiley = tiles.getTilesy() / 2;
		Tile tile = tiles.getTile (tilex, tiley);
		if (tile == null) return null;			// No center tile
		int pixelCoordinates[] = tile.geo2pixel (coord.x, coord.y);
		int vx = pixelCoordinates[0] + tileSizePixelX * tilex - offsetX;		// PixelCoords for the canvas
		int vy = pixelCoordinates[1] + tileSizePixelY * tiley - offsetY;
		return new Point (vx, vy);
	}
	
	/**Paints a map to the canvas, with a specified location, zoom and angle.
	 * @param zoom
	 * @param angle
	 * @param coord
	 */
	public void paintMap(int zoom, int angle, Coordinate coord) {
		TileArray array = null;
		int offset[] = new int[2];
		try {
			// The map is centered on the canvas.
			array = serviceClient.getMap (coord.x, coord.y, zoom, angle, SCREENSIZEX/2, SCREENSIZEY/2, SCREENSIZEX, SCREENSIZEY, offset);
			// Offsets change only when getMap succeeds. On failure the previous tiles and offsets
			// stay in place.
			offsetX = offset[0];
			offsetY = offset[1];
		} catch (Exception exc) {
			System.out.println ("Error loading map "+exc.toString());
			return;
		}
		// Tiles are replaced before their images load. A paint triggered by AWT in between shows
		// the new grid with crossed yellow boxes.
		tiles = array;
		
		// Download the part images
		for (int i=0; i<tiles.getTilesx(); i++) 			// All canvas tiles
			for (int j=0; j<tiles.getTilesy(); j++) {	// Download all pictures
				Tile t = tiles.getTile(i,j);
				try {
					// A failed download leaves that tile's image null, and the loop goes on with
					// the other tiles.
					serviceClient.loadImage (t);
				} catch (Exception exc) {
					System.out.println ("Running out of rendered area with tile ("+i+","+j+")");
				}
			}
		repaint();			// After all images loaded
	}
	

	@Override
	public void mousePressed(MouseEvent me) {
		// Screen position becomes a virtual-canvas pixel, then a tile index and an in-tile pixel.
		// For example, with 256-px tiles, x=600 gives tile 2, pixel 88.
		int x = me.getX() + offsetX;
		int y = me.getY() + offsetY;
		int tilex = x / tileSizePixelX;
		int tiley = y / tileSizePixelY;
		int px = x % tileSizePixelX;
		int py = y % tileSizePixelY;
		if (tiles == null) return;
		if (tilex<0 || tilex>=tiles.getTilesx() || tiley<0 || tiley>=tiles.getTilesy())
			return;
		Tile tile = tiles.getTile(tilex, tiley);
		try {
			double[] geo = tile.pixel2geo(px, py);
			Coordinate coord = new Coordinate (geo[0], geo[1]);
			client.setPos (coord);
		} catch (Exception exc) {
			System.out.println ("Exc in geoApiClient.getCoordinate "+exc.toString());
		}
	}

	@Override public void mouseReleased (MouseEvent m) {}
	@Override public void mouseDragged(MouseEvent me2) {}
	@Override public void mouseEntered(MouseEvent me1) {}
	@Override public void mouseExited(MouseEvent me) {}
	@Override public void mouseClicked(MouseEvent me) {}
	@Override public void mouseMoved(MouseEvent me) { }
	
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(SCREENSIZEX, SCREENSIZEY);
	}
	
}
