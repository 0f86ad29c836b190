/*
 * Stand-in for the servers the app calls and that cannot be reached here: the widget and engine
 * update server (http://mp.widgets.example and the widgets' <update href>), the package download
 * server (http://download.example), the upload servers (the JS upload URLs and
 * http://upload.example), the NR server (/tariffinfo, /authentication) and the push server.
 * Every answer is worked out from the files in the folder given at start:
 *
 *   widgets/*.wgt          widget packages; id and version come from the root config.xml
 *   engine/NAME.apk        engine packages, each with NAME.apk.version beside it (its versionName)
 *   accounts.txt           NR accounts, one a line: "msisdn-or-userName cash prepay token"
 *   push/KEY.txt           push items, one a line, for requests whose body contains KEY
 *   uploads/NAME           written by plain uploads
 *   ranges/FILEID/NAME     written by range uploads
 *
 * Start by hand: java stubs/src/standin/StandInServer.java <folder> <port>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StandInServer {

	private final Path folder;
	private final HttpServer server;
	private final ExecutorService executor;

	private StandInServer(Path folder, int port) throws IOException {
		this.folder = folder.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress(port), 0);
		// One thread per exchange: the app opens a ranged GET and drops it unread, which must not
		// hold up the next request.
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public static StandInServer start(Path folder, int port) throws IOException {
		return new StandInServer(folder, port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(Paths.get(args[0]), Integer.parseInt(args[1]));
		System.out.println("StandInServer serving " + s.folder + " on port " + s.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		boolean post = "POST".equals(ex.getRequestMethod());
		try {
			if (post && path.equals("/widgetIntf/InterfaceForDisplay.do")) {
				updateCheck(ex, engineCandidates());
			} else if (post && path.startsWith("/update/")) {
				updateCheck(ex, widgetCandidates(path.substring("/update/".length())));
			} else if (post && path.equals("/upload")) {
				upload(ex);
			} else if (post && path.equals("/rangeupload")) {
				readBody(ex);
				reply(ex, 200, rangeStatus(ex.getRequestHeaders().getFirst("fileId")));
			} else if (post && path.equals("/Ability/file/fileAction!uploadFile.action")) {
				rangeData(ex);
			} else if (post && (path.equals("/tariffinfo") || path.equals("/authentication"))) {
				nr(ex);
			} else if (post && path.equals("/push")) {
				push(ex);
			} else if (post) {
				readBody(ex);
				download(ex, path, false);
			} else {
				download(ex, path, true);
			}
		} catch (IOException e) {
			// The app drops the first ranged GET unread; a broken pipe ends that exchange only.
			System.out.println(ex.getRequestMethod() + " " + path + " broken: " + e);
		} finally {
			ex.close();
		}
	}

	// --- update check --------------------------------------------------------------------------

	/** A held package: its version (digits when it can be offered) and its file. */
	private record Candidate(String version, Path file) {
	}

	private List<Candidate> widgetCandidates(String id) throws IOException {
		return list("widgets", ".wgt").stream()
				.filter(f -> id.equals(configAttribute(f, "id")))
				.map(f -> new Candidate(configAttribute(f, "version"), f)).toList();
	}

	private List<Candidate> engineCandidates() throws IOException {
		return list("engine", ".apk").stream()
				.map(f -> new Candidate(readVersionFile(f), f)).toList();
	}

	/**
	 * Answers the newest held package against the "version" header: 202 with its label, path and
	 * size when newer, 0 when the client has it already, 204 when nothing is held, 203 when a
	 * version is not a whole number (the app can only take digits).
	 */
	private void updateCheck(HttpExchange ex, List<Candidate> held) throws IOException {
		readBody(ex);
		String header = ex.getRequestHeaders().getFirst("version");
		String info;
		try {
			Candidate newest = null;
			for (Candidate c : held) {
				if (newest == null || Long.parseLong(c.version) > Long.parseLong(newest.version)) {
					newest = c;
				}
			}
			if (newest == null) {
				info = "<status>204</status>";
			} else if (Long.parseLong(newest.version) > Long.parseLong(String.valueOf(header).trim())) {
				info = "<status>202</status><msg/><version_label>" + Long.parseLong(newest.version)
						+ "</version_label><download_url>/" + esc(folder.relativize(newest.file).toString().replace('\\', '/'))
						+ "</download_url><download_size>" + Files.size(newest.file) + "</download_size>";
			} else {
				info = "<status>0</status>";
			}
		} catch (NumberFormatException e) {
			info = "<status>203</status><msg>" + esc(e.getMessage()) + "</msg>";
		}
		reply(ex, 200, "<result><engine_info>" + info + "</engine_info></result>");
	}

	private List<Path> list(String dir, String suffix) throws IOException {
		Path d = folder.resolve(dir);
		if (!Files.isDirectory(d)) {
			return List.of();
		}
		try (Stream<Path> s = Files.list(d)) {
			return s.filter(f -> f.getFileName().toString().toLowerCase().endsWith(suffix)).sorted().toList();
		}
	}

	/** Attribute of the root element of the package's config.xml, or null when unreadable. */
	private static String configAttribute(Path wgt, String name) {
		// ISO-8859-1 reads any entry name, so packages with GBK names still open.
		try (ZipFile zip = new ZipFile(wgt.toFile(), StandardCharsets.ISO_8859_1)) {
			ZipEntry entry = zip.getEntry("config.xml");
			if (entry == null) {
				return null;
			}
			try (InputStream in = zip.getInputStream(entry)) {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
				return root.hasAttribute(name) ? root.getAttribute(name) : null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static String readVersionFile(Path apk) {
		try {
			return Files.readString(apk.resolveSibling(apk.getFileName() + ".version")).trim();
		} catch (IOException e) {
			return null;
		}
	}

	// --- downloads -----------------------------------------------------------------------------

	/**
	 * Sends the file at the request path. A GET with "Range: bytes=n-" (or n-m) gets 206 with
	 * Content-Range, from any offset; otherwise 200 with the whole file and its Content-Length.
	 */
	private void download(HttpExchange ex, String path, boolean ranged) throws IOException {
		Path file = folder.resolve(path.substring(1)).normalize();
		if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
			reply(ex, 404, "");
			return;
		}
		long total = Files.size(file);
		long start = 0;
		long last = total - 1;
		String range = ranged ? ex.getRequestHeaders().getFirst("Range") : null;
		if (range != null) {
			String[] r = range.trim().substring("bytes=".length()).split("-", -1);
			start = Long.parseLong(r[0].trim());
			if (!r[1].isBlank()) {
				last = Math.min(last, Long.parseLong(r[1].trim()));
			}
			if (start > last) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
				reply(ex, 416, "");
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + last + "/" + total);
		}
		long length = last - start + 1;
		log(ex, range != null ? 206 : 200);
		ex.sendResponseHeaders(range != null ? 206 : 200, length > 0 ? length : -1);
		try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(start);
			byte[] buf = new byte[16 * 1024];
			for (long left = length; left > 0; ) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, left));
				out.write(buf, 0, n);
				left -= n;
			}
		}
	}

	// --- uploads -------------------------------------------------------------------------------

	/** Plain upload: the (chunked) body is stored as uploads/<file-name>. */
	private void upload(HttpExchange ex) throws IOException {
		String name = ex.getRequestHeaders().getFirst("file-name");
		if (name == null || name.isBlank()) {
			reply(ex, 400, "");
			return;
		}
		Path file = folder.resolve("uploads").resolve(Paths.get(name).getFileName().toString());
		Files.createDirectories(file.getParent());
		try (InputStream in = ex.getRequestBody()) {
			Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
		}
		reply(ex, 200, "<result><fileName>" + esc(file.getFileName().toString()) + "</fileName><size>"
				+ Files.size(file) + "</size></result>");
	}

	/** What is held for a range upload: ranges/<fileId>/ holds one file; pos is its length. */
	private String rangeStatus(String fileId) throws IOException {
		Path held = rangeFile(fileId);
		long pos = held == null ? 0 : Files.size(held);
		return "<result><fileId>" + esc(fileId) + "</fileId><isFirst>" + (pos == 0) + "</isFirst><pos>" + pos
				+ "</pos></result>";
	}

	private Path rangeFile(String fileId) throws IOException {
		Path dir = folder.resolve("ranges").resolve(fileId);
		if (!Files.isDirectory(dir)) {
			return null;
		}
		try (Stream<Path> s = Files.list(dir)) {
			return s.findFirst().orElse(null);
		}
	}

	/**
	 * Range upload data: isFirst "true" starts the file anew, anything else appends the body
	 * (the bytes from the pos the status gave) to what is held for the fileId.
	 */
	private void rangeData(HttpExchange ex) throws IOException {
		String fileId = ex.getRequestHeaders().getFirst("fileId");
		String name = ex.getRequestHeaders().getFirst("filename");
		if (fileId == null || fileId.isBlank() || name == null || name.isBlank()) {
			readBody(ex);
			reply(ex, 400, "");
			return;
		}
		Path held = rangeFile(fileId);
		boolean first = "true".equals(ex.getRequestHeaders().getFirst("isFirst")) || held == null;
		if (first && held != null) {
			Files.delete(held);
		}
		Path file = first ? folder.resolve("ranges").resolve(fileId).resolve(Paths.get(name).getFileName().toString()) : held;
		Files.createDirectories(file.getParent());
		try (InputStream in = ex.getRequestBody();
				OutputStream out = Files.newOutputStream(file, StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
			in.transferTo(out);
		}
		reply(ex, 200, rangeStatus(fileId));
	}

	// --- NR server -----------------------------------------------------------------------------

	/**
	 * Reads operation and msisdn (tariffinfo) or userName (authentication) from the request and
	 * answers the field that operation asks for from accounts.txt. Only that field is sent: the
	 * balance reader marks the balance invalid on any errorCode, and the tariff reader takes any
	 * text after </prepay>, so nothing follows it.
	 */
	private void nr(HttpExchange ex) throws IOException {
		String operation;
		String name;
		try (InputStream in = ex.getRequestBody()) {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			operation = text(doc, "operation");
			name = text(doc, ex.getRequestURI().getPath().equals("/authentication") ? "userName" : "msisdn");
		} catch (Exception e) {
			reply(ex, 400, "");
			return;
		}
		String[] account = null;
		Path file = folder.resolve("accounts.txt");
		for (String line : Files.exists(file) ? Files.readAllLines(file) : List.<String>of()) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 4 && !f[0].startsWith("#") && f[0].equals(name)) {
				account = f;
			}
		}
		String body;
		if (account == null) {
			body = "<errorCode>404</errorCode>";
		} else if ("GetCustomerBalancesInfo".equals(operation)) {
			body = "<cash>" + esc(account[1]) + "</cash>";
		} else if ("GetCustomerTariffInfo".equals(operation)) {
			body = "<prepay>" + esc(account[2]) + "</prepay>";
		} else if ("GetSecurityToken".equals(operation)) {
			body = "<token>" + esc(account[3]) + "</token>";
		} else {
			body = "<errorCode>400</errorCode>";
		}
		reply(ex, 200, "<Response>" + body + "</Response>");
	}

	private static String text(Document doc, String tag) {
		NodeList nodes = doc.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	// --- push server ---------------------------------------------------------------------------

	/**
	 * Answers one count per push/KEY.txt whose KEY occurs in the posted body: the number of
	 * non-blank lines in that file, as escaped JSON in a <return> element.
	 */
	private void push(HttpExchange ex) throws IOException {
		String request = new String(readBody(ex), StandardCharsets.UTF_8);
		StringBuilder json = new StringBuilder();
		for (Path f : list("push", ".txt")) {
			String key = f.getFileName().toString();
			key = key.substring(0, key.length() - ".txt".length());
			if (!key.isEmpty() && request.contains(key)) {
				long count = Files.readAllLines(f).stream().filter(l -> !l.isBlank()).count();
				json.append(json.length() == 0 ? "" : ",").append("{&quot;name&quot;:&quot;").append(esc(key))
						.append("&quot;,&quot;count&quot;:&quot;").append(count).append("&quot;}");
			}
		}
		reply(ex, 200, "<return>[" + json + "]</return>");
	}

	// --- helpers -------------------------------------------------------------------------------

	private static byte[] readBody(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return in.readAllBytes();
		}
	}

	private static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		log(ex, code);
		ex.sendResponseHeaders(code, bytes.length > 0 ? bytes.length : -1);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void log(HttpExchange ex, int code) {
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
