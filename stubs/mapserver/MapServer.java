package mapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Stand-in for the map web service (a separate tile-rendering server that this project does not
 * have), written from shared/map-service.md. It renders no map: every answer is computed from the
 * request on one world raster per zoom and angle, and a tile picture is a plain placeholder.
 * Start: java -cp target/dorenda-client.jar mapserver.MapServer PORT (listens on 127.0.0.1).
 */
public class MapServer implements HttpHandler {
	static final int NUMZOOMS = 8, NUMANGLES = 8, TILESIZEX = 256, TILESIZEY = 256;
	static final double STARTX = -11.16, STARTY = 49.466;		// start point, longitude and latitude
	static final double RENDERED = 0.5;							// degrees around the start point that have pictures

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Map service stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new MapServer());
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String[] p = path.substring(1).split("/");
		byte[] body = null;
		String type = "application/json";
		try {
			if (p[0].equals("configx") && p.length == 1) {
				body = json("{\"numzooms\":" + NUMZOOMS + ",\"numangles\":" + NUMANGLES
						+ ",\"tilesizex\":" + TILESIZEX + ",\"tilesizey\":" + TILESIZEY + "}");
			} else if (p[0].equals("tilesx") && p.length == 7) {
				int zoom = Integer.parseInt(p[1]), angle = Integer.parseInt(p[2]);
				long w = Integer.parseInt(p[3]), h = Integer.parseInt(p[4]);
				long x = Integer.parseInt(p[5]), y = Integer.parseInt(p[6]);
				body = json("{" + tiles(zoom, angle, x, y, x + w, y + h) + "}");
			} else if (p[0].equals("mapx") && p.length == 9) {
				double lon = Double.parseDouble(p[1]), lat = Double.parseDouble(p[2]);
				int zoom = Integer.parseInt(p[3]), angle = Integer.parseInt(p[4]);
				int posx = Integer.parseInt(p[5]), posy = Integer.parseInt(p[6]);
				int w = Integer.parseInt(p[7]), h = Integer.parseInt(p[8]);
				double[] wp = new Raster(zoom, angle).world(lon, lat);
				// world pixel at the canvas's top left corner
				long x = Math.round(wp[0] - posx), y = Math.round(wp[1] - posy);
				long offx = Math.floorMod(x + TILESIZEX / 2, TILESIZEX);		// x less the left edge of its tile
				long offy = Math.floorMod(y + TILESIZEY / 2, TILESIZEY);
				body = json("{\"offsetx\":" + offx + ",\"offsety\":" + offy + "," + tiles(zoom, angle, x, y, x + w, y + h) + "}");
			} else if (p[0].equals("image") && p.length == 5) {
				body = image(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]));
				type = "image/png";
			}
		} catch (NumberFormatException e) {
			body = null;
		}
		int status = 200;
		if (body == null) {
			status = 404;
			type = "text/plain";
			body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The tile-array members for the tiles that cover the world pixels (x0,y0) to (x1,y1), ends included. */
	private static String tiles(int zoom, int angle, long x0, long y0, long x1, long y1) {
		Raster r = new Raster(zoom, angle);
		long i0 = Math.floorDiv(x0 + TILESIZEX / 2, TILESIZEX), i1 = Math.floorDiv(x1 + TILESIZEX / 2, TILESIZEX);
		long j0 = Math.floorDiv(y0 + TILESIZEY / 2, TILESIZEY), j1 = Math.floorDiv(y1 + TILESIZEY / 2, TILESIZEY);
		StringBuilder sb = new StringBuilder();
		sb.append("\"tilesx\":").append(i1 - i0 + 1).append(",\"tilesy\":").append(j1 - j0 + 1);
		sb.append(",\"angle\":").append(r.angle);
		sb.append(",\"pixelperdeglong\":").append(r.ppdlong).append(",\"pixelperdeglat\":").append(r.ppdlat);
		sb.append(",\"tilesizex\":").append(TILESIZEX).append(",\"tilesizey\":").append(TILESIZEY);
		int n = 0;
		for (long j = j0; j <= j1; j++) {
			for (long i = i0; i <= i1; i++) {
				double[] c = r.geo(i * TILESIZEX, j * TILESIZEY);
				sb.append(",\"tile").append(n++).append("\":{\"url\":\"/").append(zoom).append('/').append(angle)
						.append('/').append(i).append('/').append(j).append("\",\"indexx\":").append(i)
						.append(",\"indexy\":").append(j).append(",\"centerx\":").append(c[0])
						.append(",\"centery\":").append(c[1]).append('}');
			}
		}
		return sb.toString();
	}

	/** A placeholder picture of tile (i,j), or null outside the rendered area. */
	private static byte[] image(int zoom, int angle, int i, int j) throws IOException {
		double[] c = new Raster(zoom, angle).geo((double) i * TILESIZEX, (double) j * TILESIZEY);
		if (Math.hypot(c[0] - STARTX, c[1] - STARTY) > RENDERED) return null;
		BufferedImage img = new BufferedImage(TILESIZEX, TILESIZEY, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(236, 240, 226));
		g.fillRect(0, 0, TILESIZEX, TILESIZEY);
		g.setColor(Color.gray);
		g.drawRect(0, 0, TILESIZEX - 1, TILESIZEY - 1);
		g.drawString("zoom " + zoom + ", angle " + angle, 10, 20);
		g.drawString("tile " + i + "," + j, 10, 40);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static byte[] json(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** One world raster: the pixel of a point is R*(pixelperdeglong*(x0-x), pixelperdeglat*(y0-y)). */
	private static class Raster {
		final double angle, ppdlong, ppdlat, sinA, cosA;

		Raster(int zoom, int angleIndex) {
			angle = 360.0 * angleIndex / NUMANGLES;
			ppdlong = 20000.0 / Math.pow(2, zoom);
			ppdlat = ppdlong / Math.cos(Math.toRadians(STARTY));
			sinA = Math.sin(-angle * Math.PI / 180.0);
			cosA = Math.cos(-angle * Math.PI / 180.0);
		}

		double[] world(double x, double y) {
			double dx = ppdlong * (STARTX - x), dy = ppdlat * (STARTY - y);
			return new double[] {dx * cosA + dy * sinA, -dx * sinA + dy * cosA};
		}

		double[] geo(double wx, double wy) {
			double rdx = wx * cosA - wy * sinA, rdy = wx * sinA + wy * cosA;
			return new double[] {STARTX - rdx / ppdlong, STARTY - rdy / ppdlat};
		}
	}
}
