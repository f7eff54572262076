package pp.dorenda.client;

import com.vividsolutions.jts.geom.Coordinate;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Helper objcts.
 * An object of the implementation of this interface will
 * be passed to the additional painter to enable it
 * to paint except for a few graphic elements.
 * 
 */
public interface AdditionalPainterUtility {


	/*******************************************
	* Paints a line over the map.
	*
	* @param color the custom color
	* @param polys the array of geo points to connect with lines
	* @param modeMarker 0: no markers, 1: markers more than 10 pixels
	*                   apart, 2: a marker on every point, 3: numbered
	*                   markers.
	********************************************/
	public void paintLine(Graphics g, Color color, Coordinate[] polys, int modeMarker);
   
	/*******************************************
	* Paints a polygon over the map.
	*
	* @param g The demanded Graphic's context.
	* @param color the custom color
	* @param polys the array of geo points to connect with lines
	* 
	********************************************/
	public void paintPolygon(Graphics g, Color color, Coordinate[] polys);

	/*******************************************
	* Paints a position marker over the map.
	* A marker looks like a simple little pole flag.
	* The marker will be resized for the current
	* zoom level of the map.
	*
	* @param g The demanded Graphic's context.
	* @param color the custom color
	* @param geo The gps position of the marker
	* @param text optional
	********************************************/
	public void paintFlag(Graphics g, Color color,
			                                Coordinate geo, String text);

	/*******************************************
	* Paints a position marker over the map.
	*
	* @param g The demanded Graphic's context.
	* @param color the custom color
	* @param geo The gps position of the marker
	* @param markSize The size in pixels of the markers (bes between 4 and 20)
	* @param text optional
	********************************************/
	public void paintPositionMarker(Graphics g, Color color,
			                                Coordinate geo, int markSize, String text);

    /*******************************************
	* Paints text errors out on the map.
	*
	*
	* @param g The demanded Graphic's context.
	* @param p The pixel x,y position of the text.
	* @param color The color to paint.
	* @param text The text
	********************************************/
	public void paintText(Graphics g, Point p, Color color, String text);

	/*******************************************
	* Converts gps to client drawing pixel.
	*
	* @param geo The co-ordinate
	********************************************/
	public Point geo2Pixel(Coordinate geo)  ;
}
