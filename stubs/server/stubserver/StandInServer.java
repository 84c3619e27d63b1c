/*
 * Stand-in for every ad, config, report and analytics server the SDKs talk to (test code, loopback only).
 * A plain ServerSocket HTTP/1.1 server: it answers a host + path with a body that a test gives, or with a data
 * file from stubs/server/data/, and records every request so a test can read what the code sent.
 * start() points the JVM proxy setting (http.proxyHost/http.proxyPort) at it, so HttpURLConnection sends
 * http://any.host/... here; clients that ignore the proxy are given its base URL through their own settings.
 * https(hosts) does the same for https://host/...: the tunnel that the client asks for with CONNECT ends here in
 * TLS, with a self-signed certificate for those hosts (made by the JDK's keytool) that only HttpsURLConnection of
 * this JVM trusts, until close().
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer implements Closeable {

	/** One request as the server received it. */
	public static class Request {
		public String method;
		public String host;
		public String path;
		public String query;
		/** Whether it came through a TLS tunnel (see https). */
		public boolean https;
		public final List<String[]> headers = new ArrayList<String[]>();
		public byte[] body = new byte[0];

		public String header(String name) {
			for (String[] h : headers) {
				if (h[0].equalsIgnoreCase(name)) {
					return h[1];
				}
			}
			return null;
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	private static class Answer {
		final int status;
		final byte[] body;

		Answer(int status, byte[] body) {
			this.status = status;
			this.body = body;
		}
	}

	private final ServerSocket socket;
	private final Map<String, Answer> answers = new ConcurrentHashMap<String, Answer>();
	private final List<Request> requests = new ArrayList<Request>();
	/** Per host list: the server's and the client's TLS context. */
	private static final Map<String, SSLContext[]> certificates = new ConcurrentHashMap<String, SSLContext[]>();
	private volatile SSLContext tls;
	private SSLSocketFactory clientDefault;

	private StandInServer() throws IOException {
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serve, "stand-in-server");
		t.setDaemon(true);
		t.start();
	}

	/** Starts the server on a free loopback port and points the JVM's http proxy at it. */
	public static StandInServer start() throws IOException {
		StandInServer server = new StandInServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** Also answers https://{@code hosts}/... (see the class comment). */
	public StandInServer https(String... hosts) throws Exception {
		String key = String.join(",", hosts);
		SSLContext[] contexts = certificates.get(key);
		if (contexts == null) {
			contexts = certificate(hosts);
			certificates.put(key, contexts);
		}
		if (tls == null) {
			clientDefault = HttpsURLConnection.getDefaultSSLSocketFactory();
		}
		tls = contexts[0];
		HttpsURLConnection.setDefaultSSLSocketFactory(contexts[1].getSocketFactory());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port()));
		return this;
	}

	private static SSLContext[] certificate(String[] hosts) throws Exception {
		Path store = Files.createTempDirectory("stand-in").resolve("tls.p12");
		char[] password = "stand-in".toCharArray();
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "stand-in", "-keyalg", "EC", "-dname", "CN=stand-in", "-validity", "2",
				"-ext", "SAN=dns:" + String.join(",dns:", hosts), "-storetype", "PKCS12", "-keystore",
				store.toString(), "-storepass", new String(password)).inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(store)) {
			keys.load(in, password);
		}
		Files.delete(store);
		Files.delete(store.getParent());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX");
		keyManagers.init(keys, password);
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("stand-in", keys.getCertificate("stand-in"));
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
		trustManagers.init(trusted);
		SSLContext server = SSLContext.getInstance("TLS");
		server.init(keyManagers.getKeyManagers(), null, null);
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, trustManagers.getTrustManagers(), null);
		return new SSLContext[] { server, client };
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** The server's own address, for clients that do not use the proxy setting. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	/** Answers {@code host + path} (any host when host is null) with a status and a body. */
	public StandInServer answer(String host, String path, int status, byte[] body) {
		answers.put((host == null ? "*" : host) + path, new Answer(status, body));
		return this;
	}

	public StandInServer answer(String host, String path, String body) {
		return answer(host, path, 200, body.getBytes(StandardCharsets.UTF_8));
	}

	/** Answers with the content of stubs/server/data/{@code file}. */
	public StandInServer answerFile(String host, String path, String file) throws IOException {
		return answer(host, path, 200, Files.readAllBytes(Paths.get("stubs/server/data", file)));
	}

	/** All requests received so far, in order. */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	/** Waits up to {@code millis} for the first request to {@code path} and returns it, or null. */
	public Request await(String path, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		synchronized (requests) {
			while (true) {
				for (Request r : requests) {
					if (r.path.equals(path)) {
						return r;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				requests.wait(left);
			}
		}
	}

	@Override
	public void close() throws IOException {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (tls != null) {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			HttpsURLConnection.setDefaultSSLSocketFactory(clientDefault);
		}
		socket.close();
	}

	private void serve() {
		while (!socket.isClosed()) {
			try {
				final Socket s = socket.accept();
				new Thread(() -> handle(s)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void handle(Socket s) {
		try (Socket c = s) {
			InputStream in = c.getInputStream();
			Request r = new Request();
			r.https = c instanceof SSLSocket;
			String[] line = readLine(in).split(" ");
			r.method = line[0];
			String target = line[1];
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				int colon = h.indexOf(':');
				r.headers.add(new String[] { h.substring(0, Math.max(colon, 0)).trim(), h.substring(colon + 1).trim() });
			}
			// Before https() sets tls, a CONNECT is not tunnelled but falls through and is
			// answered as a plain request, unlike a real proxy.
			if (r.method.equals("CONNECT") && tls != null) {
				c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(c, null, c.getPort(), true);
				tunnel.setUseClientMode(false);
				handle(tunnel);
				return;
			}
			if (target.startsWith("http://")) {
				int slash = target.indexOf('/', 7);
				r.host = target.substring(7, slash < 0 ? target.length() : slash);
				target = slash < 0 ? "/" : target.substring(slash);
			} else {
				r.host = r.header("Host");
			}
			if (r.host != null && r.host.contains(":")) {
				r.host = r.host.substring(0, r.host.indexOf(':'));
			}
			int q = target.indexOf('?');
			r.path = q < 0 ? target : target.substring(0, q);
			r.query = q < 0 ? null : target.substring(q + 1);
			r.body = readBody(in, r);
			synchronized (requests) {
				requests.add(r);
				requests.notifyAll();
			}
			Answer a = answers.get(r.host + r.path);
			if (a == null) {
				a = answers.get("*" + r.path);
			}
			if (a == null) {
				// A host + path that no test answered gets an empty 404, not whatever the real
				// server would send.
				a = new Answer(404, new byte[0]);
			}
			OutputStream out = c.getOutputStream();
			// Connection: close and the socket closing afterwards give one request per connection,
			// where HTTP/1.1 keeps connections open by default; clients reconnect for each
			// request.
			out.write(("HTTP/1.1 " + a.status + " " + (a.status == 200 ? "OK" : "Status") + "\r\nContent-Length: "
					+ a.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(a.body);
			out.flush();
		} catch (IOException | RuntimeException e) {
			// a broken request ends its connection only
		}
	}

	private static byte[] readBody(InputStream in, Request r) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(r.header("Transfer-Encoding"))) {
			for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0; n = Integer
					.parseInt(readLine(in).split(";")[0].trim(), 16)) {
				body.write(in.readNBytes(n));
				readLine(in);
			}
			readLine(in);
		} else if (r.header("Content-Length") != null) {
			body.write(in.readNBytes(Integer.parseInt(r.header("Content-Length"))));
		}
		return body.toByteArray();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b < 0) {
				throw new IOException("connection closed");
			}
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}
}
