// Stand-in for the rooms CDN (https://cdn.example, Constants.PRFX_*_BCK): a static file server on
// loopback that serves a plain placeholder JPEG for every stage and day/night of the five
// locations, under the same paths. The colour tells the image apart: the hue gives the location
// and the number of owned items, night images are dark. Any other path answers 404.
// The app is pointed at it with -Dlgm.cdn=<url()>. Start: java stubs/com/ralsavo/android/cdn/RoomsCdn.java [port]
package com.ralsavo.android.cdn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class RoomsCdn {

	/** The five prefixes of Constants.PRFX_*_BCK without the host, in location order. */
	static final String[] PREFIXES = {
			"/apps/littlegirlmagic/rooms/room/1131x680/room",
			"/apps/littlegirlmagic/rooms/kitchen/1131x680/kitchen",
			"/apps/littlegirlmagic/rooms/bathroom/1131x680/bath",
			"/apps/littlegirlmagic/rooms/familyroom/1131x680/familyroom",
			"/apps/littlegirlmagic/rooms/backyard3/1500x902/backyard" };

	private static final Pattern IMAGE = Pattern.compile("(\\d{1,5})(n?)\\.jpg");
	private static final Pattern SIZE = Pattern.compile("/(\\d+)x(\\d+)/");

	private final HttpServer server;
	private final AtomicInteger requests = new AtomicInteger();

	private RoomsCdn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on the given port (0: any free port). */
	public static RoomsCdn start(int port) throws IOException {
		return new RoomsCdn(port);
	}

	/** The value for -Dlgm.cdn: scheme, loopback host and port. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Requests answered so far, images and 404s alike. */
	public int requests() {
		return requests.get();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		requests.incrementAndGet();
		byte[] body = image(exchange.getRequestURI().getPath());
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		}
		exchange.close();
	}

	/** The JPEG for a path, or null when the path names no image. */
	static byte[] image(String path) throws IOException {
		for (int location = 0; location < PREFIXES.length; location++) {
			if (!path.startsWith(PREFIXES[location]))
				continue;
			Matcher m = IMAGE.matcher(path.substring(PREFIXES[location].length()));
			if (!m.matches())
				return null;
			// A stage is the sum of the ids of the items owned, bought in order: 0, 1, 3, 7 ... 32767.
			int stage = Integer.parseInt(m.group(1));
			if (stage > 32767 || ((stage + 1) & stage) != 0)
				return null;
			Color c = colour(location, Integer.bitCount(stage), !m.group(2).isEmpty());
			Matcher size = SIZE.matcher(path);
			size.find();
			int w = Integer.parseInt(size.group(1)), h = Integer.parseInt(size.group(2));
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int[] pixels = new int[w * h];
			java.util.Arrays.fill(pixels, c.getRGB());
			img.setRGB(0, 0, w, h, pixels, 0, w);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		}
		return null;
	}

	/** Location picks the hue band, each owned item moves the hue on, night is dark. */
	public static Color colour(int location, int items, boolean night) {
		float hue = location / 5f + items / 80f;
		return Color.getHSBColor(hue, 0.6f, night ? 0.3f : 0.95f);
	}

	public static void main(String[] args) throws IOException {
		RoomsCdn cdn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Rooms CDN stand-in at " + cdn.url() + "  (run the app with -Dlgm.cdn=" + cdn.url() + ")");
	}
}
