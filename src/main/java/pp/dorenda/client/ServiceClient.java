package pp.dorenda.client;

import fu.json.JSONObject;
import fu.json.ReadJSON;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

/**Encapsulation of the service calls.
 */
public class ServiceClient {

	/**
	 * Every request goes over plain HTTP to host:port on a new connection.
	 */
	private String host = null;
	private int port = -1;
	
	public ServiceClient (String host, int port) { 
		this.host = host;
		this.port = port;
	}
	
	/**Read some configuration informations from the server, 
	 * that a client has to know about.
	 */
	public ServiceConfiguration getConfiguration() throws Exception {
		String strURL = "http://" + host + ":"+port+"/configx";
		HttpURLConnection con = (HttpURLConnection) new URL (strURL).openConnection();
		con.setRequestMethod ("GET");
		int resp = con.getResponseCode();
		String resmsg = con.getResponseMessage();
		// Any status other than 200, or a declared length of 0, becomes an IOException. An unknown
		// length (-1) passes, and the body is read to its end.
		if (resp != 200) {
			throw new IOException ("Web Service answers to '"+strURL+"': "+resp+" "+resmsg);
		} else if (con.getContentLength() == 0) {
			throw new IOException ("Web Service content to '"+strURL+"' was empty");
		} else {
			InputStream in = con.getInputStream();
			StringBuffer content = readContent (in, con.getContentLength());
			in.close();
			
			// Parse as JSON
			ReadJSON rj = new ReadJSON (content.toString());
			JSONObject obj = null;
			int numzooms = -1;
			int numangles = -1;
			int tilesizex = -1;
			int tilesizey = -1;
			// Each key must be one of the four below; any other key aborts. A missing key stays -1
			// and fails the check that follows.
			while ((obj = rj.nextObject()) != null) {
				String key = obj.getKey();
				if (key.equals("numzooms")) {
					numzooms = (int) obj.getLongValue();
				} else if (key.equals("numangles")) { 
					numangles = (int) obj.getLongValue();
				} else if (key.equals("tilesizex")) { 
					tilesizex = (int) obj.getLongValue();
				} else if (key.equals("tilesizey")) { 
					tilesizey = (int) obj.getLongValue();
				} else {
					throw new IOException ("Web Service answers to '"+strURL+"' with illegal JSON variable "+key);
				}
			}
			// Only negative values are rejected; a size of 0 passes.
			if (numzooms < 0 || numangles < 0 || tilesizex < 0 || tilesizey < 0)
				throw new IOException ("Web Service answers to '"+strURL+"' with incomplete configuration "+
					new ServiceConfiguration(numzooms, numangles, tilesizex, tilesizey).toString());
			return new ServiceConfiguration(numzooms, numangles, tilesizex, tilesizey);
		}
	}

	/**Get some tiles from the server.
	 * 
	 * @param zoom Mapzoom
	 * @param angle Mapangle
	 * @param camSizex Size of the client canvas
	 * @param camSizey Size of the client canvas
	 * @param posx Position
	 * @param posy Position
	 * 
	 * @return Map in Tiled part
	 */
	public TileArray getTiles (int zoom, int angle, int camSizex, int camSizey, int posx, int posy) throws Exception {
		String strURL = "http://" + host + ":"+port+"/tilesx/"+zoom+"/"+angle+"/"+camSizex+"/"+camSizey+"/"+posx+"/"+posy;
		HttpURLConnection con = (HttpURLConnection) new URL (strURL).openConnection();
		con.setRequestMethod ("GET");
		int resp = con.getResponseCode();
		String resmsg = con.getResponseMessage();
		if (resp != 200) {
			throw new IOException ("Web Service answers to '"+strURL+"': "+resp+" "+resmsg);
		} else if (con.getContentLength() == 0) {
			throw new IOException ("Web Service content to '"+strURL+"' was empty");
		} else {
			InputStream in = con.getInputStream();
			StringBuffer content = readContent (in, con.getContentLength());
			in.close();
			
			// Parse as JSON
			ReadJSON rj = new ReadJSON (content.toString());
			JSONObject obj = null;
			TileArray array = new TileArray ();
			while ((obj = rj.nextObject()) != null) {
				parseTileParameter (strURL, obj, array);				
			}
			return array;
		}
	}

	/**Get the tiles of a map around a geo position from the server.
	 * 
	 * @param longitude Map center
	 * @param latitude Map center
	 * @param zoom Mapzoom
	 * @param angle Mapangle
	 * @param posx Pixel position of the center on the canvas
	 * @param posy Pixel position of the center on the canvas
	 * @param camSizex Size of the client canvas
	 * @param camSizey Size of the client canvas
	 * @param offset Receives the canvas offset (two elements)
	 * 
	 * @return Map in Tiled part
	 */
	public TileArray getMap (double longitude, double latitude, int zoom, int angle, int posx, int posy, int camSizex, int camSizey, int offset[]) throws Exception {
		if (offset == null) throw new Exception ("passed offset=null to getMap");
		if (offset.length != 2) throw new Exception ("passed offset with "+offset.length+" elements to getMap, but expected 2");
		// Coordinates enter the path in Double's string form, so very small values appear in E
		// notation, for example 1.0E-4.
		String strURL = "http://" + host + ":"+port+"/mapx/"+longitude+"/"+latitude+"/"+zoom+"/"+angle+"/"+posx+"/"+posy + "/"+camSizex+"/"+camSizey;
		HttpURLConnection con = (HttpURLConnection) new URL (strURL).openConnection();
		con.setRequestMethod ("GET");
		int resp = con.getResponseCode();
		String resmsg = con.getResponseMessage();
		if (resp != 200) {
			throw new IOException ("Web Service answers to '"+strURL+"': "+resp+" "+resmsg);
		} else if (con.getContentLength() == 0) {
			throw new IOException ("Web Service content to '"+strURL+"' was empty");
		} else {
			InputStream in = con.getInputStream();
			StringBuffer content = readContent (in, con.getContentLength());
			in.close();
			
			// Parse as JSON
			ReadJSON rj = new ReadJSON (content.toString());
			JSONObject obj = null;
			TileArray array = new TileArray ();
			while ((obj = rj.nextObject()) != null) {
				// offsetx and offsety are taken here; every other key goes to the shared tile
				// parser.
				if (obj.getKey().equals("offsetx"))
					offset[0] = (int) obj.getLongValue();
				else if (obj.getKey().equals("offsety"))
					offset[1] = (int) obj.getLongValue();
				else
					parseTileParameter (strURL, obj, array);				
			}
			return array;
		}
	}


	private void parseTileParameter (String strURL, JSONObject obj, TileArray array) throws Exception {
		String key = obj.getKey();
		if (key.equals("tilesx")) {
			array.setTilesx((int) obj.getLongValue());
		} else if (key.equals("tilesy")) { 
			array.setTilesy((int) obj.getLongValue());
		} else if (key.equals("angle")) { 
			array.setAngle(obj.getDoubleValue());
		} else if (key.equals("pixelperdeglong")) { 
			array.setPixelperdeglong(obj.getDoubleValue());
		} else if (key.equals("pixelperdeglat")) { 
			array.setPixelperdeglat(obj.getDoubleValue());
		} else if (key.equals("tilesizex")) { 
			array.setTilesizex((int) obj.getLongValue());
		} else if (key.equals("tilesizey")) { 
			array.setTilesizey((int) obj.getLongValue());
		} else if (key.startsWith("tile")) { 
			String url=null;
			int tilex=-1, tiley=-1;
			double centerx=-1, centery=-1;
			for (int i=0; i<obj.getNestedCnt(); i++) {
				JSONObject nestedObj = obj.getNestedObj(i);
				String nestedKey = nestedObj.getKey();
				if (nestedKey.equals("url")) {
					url = nestedObj.getStringValue();
				} else if (nestedKey.equals("indexx")) {
					tilex = (int) nestedObj.getLongValue();
				} else if (nestedKey.equals("indexy")) {
					tiley = (int) nestedObj.getLongValue();
				} else if (nestedKey.equals("centerx")) {
					centerx = nestedObj.getDoubleValue();
				} else if (nestedKey.equals("centery")) {
					centery = nestedObj.getDoubleValue();
				} else {
					throw new IOException ("Web Service answers to '"+strURL+"' with illegal nested JSON variable "+nestedKey+ " to "+key);
				}
			}
			Tile t = new Tile (array, url, tilex, tiley, centerx, centery);
			array.setTile (t);
		} else {
			throw new IOException ("Web Service answers to '"+strURL+"' with illegal JSON variable "+key);
		}
	}
	
	/**Loads an image from a server for a specific tile.
	 */
	public void loadImage (Tile tile) throws IOException {
		String strURL = "http://"+ host + ":"+port+"/image" + tile.getUrl();
		// ImageIO.read returns null when no reader accepts the data. The tile then has no image
		// and is painted as a crossed box.
		tile.setImage(ImageIO.read (new URL(strURL)));
	}

	// Reads up to len characters; a negative len means the length is unknown and the stream is read to its end
	private static StringBuffer readContent (InputStream in, int len) throws IOException {
		StringBuffer ret = new StringBuffer ();
		while (true) {
			// Each byte is widened to a char on its own, so multi-byte UTF-8 is not decoded. End
			// of stream (-1) becomes 0xFFFF, which is above the limit and ends the loop.
			char c = (char) in.read();
			if (len >= 0 && ret.length() >= len) break;
			if (c >= 0 && c <= 65000) {
				ret.append(c);
				continue;
			}
			break;
		}
		return ret;
	}
	
}
