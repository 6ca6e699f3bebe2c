/*
 * Stand-in for the online-convert service, which cannot be reached here. It speaks the protocol of
 * OnlineConvert (POST queue-insert and queue-status with a form field "queue", GET of the result)
 * and converts for real with Debian's ImageMagick; svg it writes itself, wrapping a PNG.
 * By hand: java -cp target/classes onlineconvert.ConvertService PORT
 */
package onlineconvert;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ConvertService implements HttpHandler {
	private static final String MAGICK = "convert-im6.q16";
	private static final List<String> FORMATS = List.of("ico", "svg", "webp", "eps", "wbmp");
	private final Map<String, File> results = new ConcurrentHashMap<>();
	private final String base;

	private ConvertService(String base) {
		this.base = base;
	}

	/** Serves on 127.0.0.1:port (0 picks a free port). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new ConvertService("http://127.0.0.1:" + server.getAddress().getPort()));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		try {
			if (action.startsWith("/download/") && results.containsKey(action.substring(10))) {
				body = Files.readAllBytes(results.get(action.substring(10)).toPath());
			} else if (action.equals("/queue-insert") || action.equals("/queue-status")) {
				String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String queue = URLDecoder.decode(form.replaceFirst("^queue=", ""), StandardCharsets.UTF_8);
				body = (action.equals("/queue-insert") ? insert(queue) : status(queue)).getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				body = new byte[0];
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String insert(String queue) throws IOException, InterruptedException {
		String key = tag(queue, "apiKey");
		String target = String.valueOf(tag(queue, "targetMethod"));
		String format = target.replaceFirst("^convert-to-", "");
		if (key == null || key.isEmpty()) {
			return answer(1, "No API key", "");
		}
		if (!FORMATS.contains(format)) {
			return answer(2, "Unknown target " + target, "");
		}
		Path dir = Files.createTempDirectory("convert");
		Path in = dir.resolve(new File(String.valueOf(tag(queue, "fileName"))).getName());
		Files.write(in, Base64.getDecoder().decode(String.valueOf(tag(queue, "fileData"))));
		File out = dir.resolve("result." + format).toFile();
		boolean done;
		if (format.equals("svg")) {
			File png = dir.resolve("page.png").toFile();
			done = magick(in.toString(), "png:" + png);
			if (done) {
				BufferedImage image = ImageIO.read(png);
				String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + image.getWidth() + "\" height=\""
						+ image.getHeight() + "\"><image width=\"" + image.getWidth() + "\" height=\"" + image.getHeight()
						+ "\" href=\"data:image/png;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(png.toPath()))
						+ "\"/></svg>\n";
				Files.writeString(out.toPath(), svg);
			}
		} else if (format.equals("ico")) {
			// An icon holds at most 256x256.
			done = magick(in.toString(), "-resize", "256x256>", "ico:" + out);
		} else {
			// ImageMagick's policy here blocks plain EPS, not EPS level 3.
			done = magick(in.toString(), (format.equals("eps") ? "eps3:" : format + ":") + out);
		}
		if (!done) {
			return answer(3, "Conversion failed", "");
		}
		String hash = UUID.randomUUID().toString();
		results.put(hash, out);
		return answer(0, "Queued", "<downloadUrl>" + base + "/download/" + hash + "</downloadUrl><hash>" + hash + "</hash>");
	}

	/**
	 * Every known hash gets code 100, Finished, because insert does the whole conversion before it
	 * answers; the real service runs its queue in the background and can report a job that is
	 * still in progress.
	 */
	private String status(String queue) {
		String hash = tag(queue, "hash");
		if (hash == null || !results.containsKey(hash)) {
			return answer(4, "Unknown hash", "");
		}
		return answer(100, "Finished", "<hash>" + hash + "</hash><directDownload>" + base + "/download/" + hash
				+ "</directDownload>");
	}

	private static boolean magick(String... args) throws IOException, InterruptedException {
		String[] command = new String[args.length + 1];
		command[0] = MAGICK;
		System.arraycopy(args, 0, command, 1, args.length);
		return new ProcessBuilder(command).inheritIO().start().waitFor() == 0;
	}

	private static String answer(int code, String message, String params) {
		return "<queue-answer><status><code>" + code + "</code><message>" + message + "</message></status>"
				+ (params.isEmpty() ? "" : "<params>" + params + "</params>") + "</queue-answer>";
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
