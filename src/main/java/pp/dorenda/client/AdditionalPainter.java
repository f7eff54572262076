package pp.dorenda.client;

import com.vividsolutions.jts.geom.Coordinate;

import java.awt.Graphics;

/**
 * Provides methods for painting on the map canvas.
 * 
 */
public interface AdditionalPainter {
	
	/*******************************************
	* Returns the name of the additional uinteface.
	* Informational only 
	*
	* @return The name
	********************************************/
	public String getName();
	
	/*******************************************
	* Commandline argument passed to the class.
	*
	* @return null if OK, Error message for user else
	********************************************/
	public String configure(String parameter);
	
	/*******************************************
	* If true a configure call is required before usage.
	*
	********************************************/
	public boolean requiresConfiguration();

	/*******************************************
	* Shows help out
	*
	********************************************/
	public void help();
	
	/*******************************************
	* This Function is called in the ClientCanvas to perform the 
	* AdditionalPaining. The Client enters the graphic context with
	*  permission to paint for this pane and passes the Coordinates
	* to enable the paint functions.
	*
	* @param g - The graphic context|
	* @param painter - Painter functions
	********************************************/
	public void additionalPaint(Graphics g, AdditionalPainterUtility painter);
	
	/*******************************************
	* Returns the Koordinates of the map that the additional painter
	* feels will be the map start point. Might by null.
	*
	* @return position or null
	********************************************/
	public Coordinate preferredMapStartPosition();
	
}
