/*
 * Stand-in replacement of the app's backend, written from the client's wire protocol.
 * A small HTTP server on the JDK's com.sun.net.httpserver holding all its
 * state in memory; the app is pointed at url() as XGlobalData.service.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
	private final HttpServer http;
	private final ExecutorService pool;
	private final Content api;

	private StubServer(HttpServer http) {
		this.http = http;
		this.api = new Content("http://127.0.0.1:" + http.getAddress().getPort() + "/service4/");
		this.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http.createContext("/", this::handle);
		http.setExecutor(pool);
	}

	/** Starts a server on 127.0.0.1 at the port (0 = a free one). */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
		s.http.start();
		return s;
	}

	/** The base URL the app uses as XGlobalData.service: http://127.0.0.1:PORT/service4/ */
	public String url() {
		return api.base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/**
	 * Makes first connect announce an update of the given version and description, downloadable
	 * from this server with the given bytes; null bytes withdraw the announcement.
	 */
	public void setUpdate(String ver, String content, byte[] file) {
		synchronized (api) {
			api.updateVer = ver == null ? "" : ver;
			api.updateContent = content == null ? "" : content;
			api.updateFile = file;
		}
	}

	/**
	 * What the server was told that has no reply of its own to show it, as "uid text" lines, for
	 * a kind: report, feedback, share, weibo-comment, booking, password-mail.
	 */
	public List<String> records(String kind) {
		List<String> out = new ArrayList<>();
		synchronized (api) {
			for (String[] r : api.s.records)
				if (r[0].equals(kind))
					out.add(r[1] + " " + r[2]);
		}
		return out;
	}

	private void handle(HttpExchange ex) throws IOException {
		Api.Reply rep;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (api) {
				rep = api.dispatch(ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery(), body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			rep = new Api.Reply(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", rep.type);
		ex.sendResponseHeaders(rep.status, rep.data.length == 0 ? -1 : rep.data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(rep.data);
		}
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.url());
	}
}
