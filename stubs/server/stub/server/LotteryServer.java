// Stand-in for the lottery server that can't be had: a small HTTP server the client reaches through
// the JVM proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>).
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LotteryServer {

	/** Request keys: host + path (+ "?cmd=" + cmd when the request has a cmd). */
	public static final String CLIENT = "client.lotto.example/main2/";
	public static final String WAP = "wap.lotto.example/";
	public static final String SMS_GATEWAY = "sms.gateway.example/";

	/** Answers one request. The reply is text: lines joined by "</br>", paragraphs by "</p>". */
	public interface Handler {
		String handle(Map<String, String> q);
	}

	/** Thrown by a handler to answer "code</br>message". */
	public static class Fail extends RuntimeException {
		final String code;

		public Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	public final State state = new State();
	final Map<String, Handler> handlers = new HashMap<String, Handler>();
	final Map<String, String> binaryCodes = new HashMap<String, String>();
	private HttpServer http;

	public LotteryServer() {
		AccountHandlers.addTo(this);
		GameHandlers.addTo(this);
		PayHandlers.addTo(this);
		MoreHandlers.addTo(this);
	}

	/** Adds the handler for a request key, e.g. CLIENT + "user.jsp?cmd=008". */
	public void on(String key, Handler h) {
		handlers.put(key, h);
	}

	/**
	 * Like on(), for the replies the client reads in the binary layout: the handler's text lines
	 * become the data strings, under the decimal reply code (e.g. "24834" for 6102).
	 */
	public void on(String key, String binaryCode, Handler h) {
		handlers.put(key, h);
		binaryCodes.put(key, binaryCode);
	}

	public static LotteryServer start(int port) throws IOException {
		LotteryServer s = new LotteryServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", ex -> s.serve(ex));
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		LotteryServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Lottery server stand-in listening on 127.0.0.1:" + s.getPort()
				+ " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort() + ")");
	}

	void serve(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] body;
		String type = "text/plain; charset=utf-8";
		try {
			URI uri = ex.getRequestURI();
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? uri.getHost() : host.replaceFirst(":.*", "");
			Map<String, String> q = parse(uri.getRawQuery());
			String key = host + uri.getPath() + (q.containsKey("cmd") ? "?cmd=" + q.get("cmd") : "");
			Handler h = handlers.get(key);
			if (h == null) {
				status = 404;
				body = ("no such request: " + key).getBytes("UTF-8");
			} else {
				String text;
				synchronized (state) {
					try {
						state.drawDue();
						text = h.handle(q);
					} catch (Fail f) {
						text = lines(f.code, f.getMessage());
					}
				}
				String code = binaryCodes.get(key);
				if (code == null) {
					body = text.getBytes("UTF-8");
				} else {
					body = binary(code, text.split("</br>", -1));
					type = "application/octet-stream";
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static Map<String, String> parse(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				if (!q.containsKey(k)) {
					// the client never sends '+' for a space, so keep it as it is
					q.put(k, URLDecoder.decode(v.replace("+", "%2B"), "UTF-8"));
				}
			}
		}
		return q;
	}

	public static String lines(Object... lines) {
		StringBuilder b = new StringBuilder();
		for (Object l : lines) {
			b.append(b.length() > 0 ? "</br>" : "").append(l);
		}
		return b.toString();
	}

	/** LE32(N) LE32(H) HEADER LE32(B) DATA, with HEADER = S(code), DATA = S(field)...; N = 4+H+4+B. */
	static byte[] binary(String code, String[] fields) {
		byte[] header = strings(new String[] { code });
		byte[] data = strings(fields);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		le32(out, 4 + header.length + 4 + data.length);
		le32(out, header.length);
		out.write(header, 0, header.length);
		le32(out, data.length);
		out.write(data, 0, data.length);
		return out.toByteArray();
	}

	static byte[] strings(String[] items) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String s : items) {
			byte[] b = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
			le32(out, b.length);
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	static void le32(ByteArrayOutputStream out, int n) {
		out.write(n & 255);
		out.write(n >> 8 & 255);
		out.write(n >> 16 & 255);
		out.write(n >>> 24);
	}

	// ---- small helpers shared by the handler classes ----

	State.Account user(Map<String, String> q) {
		State.Account a = state.accounts.get(q.get("account"));
		if (a == null) {
			throw new Fail("10001", "请先登录");
		}
		return a;
	}

	static int number(String s, String what) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			throw new Fail("1", what + "不正确");
		}
	}

	/** "12", "12.5" or "12.50" yuan in fen. */
	static long fen(String s, String what) {
		try {
			long f = new java.math.BigDecimal(s.trim()).movePointRight(2).longValueExact();
			if (f > 0) {
				return f;
			}
		} catch (RuntimeException e) {
		}
		throw new Fail("1", what + "不正确");
	}

	static String code6(State state) {
		return String.format("%06d", state.random.nextInt(1000000));
	}
}
