package pp.dorenda.client;

import com.vividsolutions.jts.geom.Coordinate;

import java.awt.Color;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Draws a route read from a text file as a translucent blue line. A red "Start" flag marks the
 * first point and a green "Ziel" flag the last.
 */
public class DrawRoutePainter implements AdditionalPainter {

	private Coordinate positions[] = null;
	
	/**Access to name of additional painters.
	 */
	@Override
	public String getName() {
		return "DrawRoutePainter";
	}
	
	/**Configuration for the additional part.
	 * 
	 * Reads the route positions from the given file. Returns null on success, otherwise an error message.
	 */
    @Override
	public String configure(String param) {
		try (BufferedReader reader = new BufferedReader (new InputStreamReader (new DataInputStream (new FileInputStream (new File(param)))))) {
			Vector<Coordinate> pos = new Vector<Coordinate> ();
			String line;
			while  ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.equals("")) continue;
				// Splits at the first comma. The first number becomes Coordinate.x and the second
				// Coordinate.y. Double parsing ignores spaces around each number.
				int comma = line.indexOf(",");
				if (comma < 0) return "Error reading file '"+param+"': no ',' in line "+line;
				String lon = line.substring(0, comma);
				String lat = line.substring(comma+1);
				try {
					double lonD = new Double (lon).doubleValue();
					double latD = new Double (lat).doubleValue();
					pos.add (new Coordinate(lonD, latD));
				} catch (Exception e) {
					return "Error reading file '"+param+"': illegal nr in line "+line;
				}
			}
			// positions is replaced only after the whole file has parsed, so an error keeps the
			// earlier route. An empty file gives an empty route with no flags.
			positions = new Coordinate [pos.size()];
			for (int i=0; i<pos.size(); i++) positions[i] = pos.get(i);
			return null;
		} catch (Exception exc) {
			return "Error reading file '"+param+"': "+exc.toString();
		}
	}
	
	@Override
	public Coordinate preferredMapStartPosition() { return null; }				// No preferred position

	/**A file name is required
	 */
	@Override
	public boolean requiresConfiguration() { return true; }

	/**Shows help
	 */
	@Override
	public void help() {
		System.out.println ("Draws a route");
		System.out.println ("Required argument: <filename>");
		System.out.println ("The file is a simple textfile that contains positions of a route, e.g.");
		System.out.println ("");
		System.out.println ("-11.15800500,49.46591000");
		System.out.println ("-11.16800500,49.46591000");
		System.out.println ("-11.1700500,49.4671000");
	}

	/**Paints the route
	 * 
	 * Paints also flags at the start and end position.
	 */
    @Override
	public void additionalPaint(Graphics imgGraph, AdditionalPainterUtility paintUtil) {
		// Alpha 2*16+1 = 33, so the line is mostly transparent. Mode 0 draws no markers. Expects
		// configure to have succeeded.
		paintUtil.paintLine(imgGraph, new Color (0,0,255,2*16+1), positions, 0);
		// Start- und Zielpositionen in Flaggenform einzeichnen
		if (positions.length > 0) {
			paintUtil.paintFlag(imgGraph, new Color(255,0,0,200), positions[0], "Start");
		}
		// With a single point both flags land on it, and "Ziel" is drawn on top.
		if (positions.length > 0) {
			paintUtil.paintFlag(imgGraph, new Color(0,255,0,200), positions[positions.length-1], "Ziel");
		}
	}
	
}
