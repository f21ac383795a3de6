// Stands in for the club's feed server php.feed.example, for tests and the start: serves the
// export documents, one game's detail, resized images and static files from a data folder.
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FeedServer {

	private static final String HOST = "php.feed.example";
	private static final String XML = "text/xml; charset=utf-8";

	private final File dataDir;
	private final HttpServer server;

	private FeedServer(File dataDir) throws IOException {
		this.dataDir = dataDir.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} catch (Exception e) {
					throw new IOException(e);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	public static FeedServer start(File dataDir) throws IOException {
		return new FeedServer(dataDir);
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String type = XML;
		byte[] body;
		if (path.equals("/xml_mobile/zapas.php")) {
			body = game(query.get("id"));
		} else if (path.equals("/xml_mobile/nahled.php")) {
			type = "image/png";
			body = resize(query.get("url"), Integer.parseInt(query.get("width")));
		} else if (path.startsWith("/xml_mobile/") && path.endsWith(".php")) {
			body = read(path.substring("/xml_mobile".length(), path.length() - 4) + ".xml");
		} else {
			type = URLConnection.guessContentTypeFromName(path);
			body = read(path);
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	// A file under the data folder, or null when absent or outside it
	private byte[] read(String path) throws IOException {
		File file = new File(dataDir, path).getCanonicalFile();
		if (!file.getPath().startsWith(dataDir.getPath() + File.separator) || !file.isFile()) {
			return null;
		}
		return Files.readAllBytes(file.toPath());
	}

	// The <game> of that id from zapas.xml, alone in an export document
	private byte[] game(String id) throws Exception {
		byte[] data = read("zapas.xml");
		if (data == null || id == null) {
			return null;
		}
		NodeList games = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(data)).getDocumentElement().getElementsByTagName("game");
		for (int i = 0; i < games.getLength(); i++) {
			Element game = (Element) games.item(i);
			if (id.equals(game.getAttribute("id"))) {
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				StringWriter xml = new StringWriter();
				transformer.transform(new DOMSource(game), new StreamResult(xml));
				return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<export>" + xml + "</export>\n").getBytes("UTF-8");
			}
		}
		return null;
	}

	// The image at url, from this host's files, scaled to width as PNG
	private byte[] resize(String url, int width) throws Exception {
		URI uri = new URI(url);
		byte[] data = HOST.equals(uri.getHost()) ? read(uri.getPath()) : null;
		BufferedImage source = data != null ? ImageIO.read(new ByteArrayInputStream(data)) : null;
		if (source == null) {
			return null;
		}
		int height = Math.max(1, source.getHeight() * width / source.getWidth());
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(source, 0, 0, width, height, null);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(scaled, "png", png);
		return png.toByteArray();
	}
}
