/*
 * Runs ServiceClient against a MapServer for the configuration, tile lists, a map around a point
 * and tile pictures. It also runs ServiceClient against a one-route HttpServer that sends a fixed
 * status and body, checking that each listed bad answer ends in an IOException.
 */
package pp.dorenda.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import mapserver.MapServer;

/** Job 10: ServiceClient against the map service stand-in, and against a server of bad answers. */
class ServiceClientTest {

	@Test
	void fetchesConfigurationTilesMapAndImages() throws Exception {
		ServiceClient client = new ServiceClient("127.0.0.1", MapServer.start(0).getAddress().getPort());
		ServiceConfiguration conf = client.getConfiguration();
		assertEquals(8, conf.getNumzooms());
		assertEquals(8, conf.getNumangles());
		assertEquals(256, conf.getTilesizex());
		assertEquals(256, conf.getTilesizey());
		// The single tile returned is the one centred on the start point, which is MapServer's
		// world origin.
		Tile start = client.getTiles(0, 0, 0, 0, 1, 1).getTile(0, 0);
		assertEquals(-11.16, start.getCenterx(), 1e-9);
		assertEquals(49.466, start.getCentery(), 1e-9);

		int[] offset = new int[2];
		// offset receives the map's offsetx and offsety. Angle index 3 gives 3*360/8 = 135
		// degrees.
		TileArray map = client.getMap(-11.1, 49.5, 2, 3, 400, 250, 800, 500, offset);
		assertEquals(135.0, map.getAngle());
		Tile centre = map.getTile(1, 1);
		// A tile pixel lies on the canvas at column*256 + x - offset, here 256 + x - offset[0] for
		// column 1. The requested point must therefore land at (400,250), within a pixel.
		int[] xy = centre.geo2pixel(-11.1, 49.5);
		assertEquals(400, xy[0] + 256 - offset[0], 1);
		assertEquals(250, xy[1] + 256 - offset[1], 1);
		client.loadImage(centre);
		assertEquals(256, centre.getImage().getWidth());

		// At zoom 7 and angle 0, the centre of tile column 5 is 5*256/156.25 = 8.192 degrees of
		// longitude from the start point, far outside the 0.5 degrees that have pictures.
		Tile outside = new Tile(map, "/7/0/5/0", 5, 0, 0, 0);
		assertThrows(IOException.class, () -> client.loadImage(outside));
		assertNull(outside.getImage());
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"config | 500 | {}                                                                | 500",
		"config | 200 | ''                                                                | was empty",
		"config | 200 | {\"numzooms\":8,\"numangles\":8,\"colours\":256}                  | illegal JSON variable colours",
		"config | 200 | {\"numzooms\":8,\"numangles\":8,\"tilesizex\":256}                | incomplete configuration",
		"tiles  | 200 | {\"offsetx\":3,\"tilesx\":1}                                     | illegal JSON variable offsetx",
		"map    | 404 | Not found                                                         | 404",
		"map    | 200 | {\"tilesx\":1,\"tilesy\":1,\"tile0\":{\"url\":\"/0\",\"size\":1}} | illegal nested JSON variable size to tile0",
	})
	void badAnswersEndInAnIOException(String call, int status, String body, String message) throws Exception {
		// Port 0 chooses a free port, and every path gets the row's status and body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			// An empty body is sent with length -1, meaning no body; a length of 0 would mean a
			// chunked one.
			ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		ServiceClient client = new ServiceClient("127.0.0.1", server.getAddress().getPort());
		try {
			IOException e = assertThrows(IOException.class, () -> {
				// Each row names the call to make: config, tiles or map. A non-200 status shows up
				// in the message. offsetx is rejected in a tiles answer. An unknown key inside a
				// tile is reported together with that tile's name.
				if (call.equals("config")) client.getConfiguration();
				else if (call.equals("tiles")) client.getTiles(0, 0, 800, 500, 0, 0);
				else client.getMap(-11.16, 49.466, 0, 0, 400, 250, 800, 500, new int[2]);
			});
			assertTrue(e.getMessage().contains(message), e.getMessage());
		} finally {
			// Stopping the server in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
