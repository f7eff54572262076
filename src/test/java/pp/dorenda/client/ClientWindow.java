/*
 * Starts a MapServer on a free local port, runs Client.main with that host and port plus any
 * painter arguments, then finds the Client frame with its canvas and text fields. Each user action
 * runs through EventQueue.invokeAndWait, so the call returns only after the Swing handlers have
 * finished, and the caller can read the fields straight away. pixel gives the screen position of a
 * geographic point, and paint gives a snapshot of the canvas for colour probes.
 */
package pp.dorenda.client;

import com.vividsolutions.jts.geom.Coordinate;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import mapserver.MapServer;

/**
 * Test helper: starts the map service stand-in on a free port, runs Client.main against it and
 * drives the window it opens. Client.main runs once per JVM.
 */
final class ClientWindow {
	final Client frame;
	final ClientCanvas canvas;
	final JTextField zoomField, angleField, posField;

	/**
	 * Only direct children of the content pane are searched, in their order there. The first three
	 * text fields are taken as zoom, angle and position, in that order.
	 */
	private ClientWindow(Client frame) {
		this.frame = frame;
		List<JTextField> fields = new ArrayList<JTextField>();
		ClientCanvas c = null;
		for (Component comp : frame.getContentPane().getComponents()) {
			if (comp instanceof JTextField) fields.add((JTextField) comp);
			if (comp instanceof ClientCanvas) c = (ClientCanvas) comp;
		}
		canvas = c;
		zoomField = fields.get(0);
		angleField = fields.get(1);
		posField = fields.get(2);
	}

	/**
	 * Port 0 lets the server choose a free port, which is read back from its address. The method
	 * returns the first Client that Frame.getFrames lists.
	 */
	static ClientWindow open(String... painterArgs) throws Exception {
		int port = MapServer.start(0).getAddress().getPort();
		List<String> args = new ArrayList<String>(List.of("-h", "127.0.0.1", "-p", "" + port));
		args.addAll(List.of(painterArgs));
		Client.main(args.toArray(new String[0]));
		for (Frame f : Frame.getFrames())
			if (f instanceof Client) return new ClientWindow((Client) f);
		throw new AssertionError("no Client window");
	}

	JButton button(String text) {
		for (Component comp : frame.getContentPane().getComponents())
			if (comp instanceof JButton && ((JButton) comp).getText().equals(text)) return (JButton) comp;
		throw new AssertionError("no button " + text);
	}

	void click(String text) throws Exception {
		EventQueue.invokeAndWait(() -> button(text).doClick());
	}

	void setPos(String text) throws Exception {
		EventQueue.invokeAndWait(() -> {
			posField.setText(text);
			button("Set pos").doClick();
		});
	}

	/**
	 * Sends a single button-1 MOUSE_PRESSED at canvas coordinates straight to the canvas, with no
	 * release or click after it.
	 */
	void press(int x, int y) throws Exception {
		EventQueue.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	/**
	 * Takes longitude first, as Coordinate's x, unlike the position field, whose text puts
	 * latitude first.
	 */
	Point pixel(double longitude, double latitude) {
		return canvas.geo2Pixel(new Coordinate(longitude, latitude));
	}

	/** The canvas as ClientCanvas.paint draws it. */
	BufferedImage paint() throws Exception {
		BufferedImage img = new BufferedImage(ClientCanvas.SCREENSIZEX, ClientCanvas.SCREENSIZEY, BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> canvas.paint(img.getGraphics()));
		return img;
	}

	/**
	 * The offsets let a probe sit beside a point, as for flags drawn above it. The int Color
	 * constructor drops alpha, so colours compare as opaque.
	 */
	static Color color(BufferedImage img, Point p, int dx, int dy) {
		return new Color(img.getRGB(p.x + dx, p.y + dy));
	}
}
