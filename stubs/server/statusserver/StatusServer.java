/*
 * Stand-in for the station status server, which cannot be had here. It answers
 * GET /api.php?xm=server.getstatus&f=json&a[username]=U&a[password]=P, in origin form or in proxy form
 * (the absolute URL in the request line), from a list of stations "user:password=host:port", and an error
 * with no data for an unknown user or a wrong password.
 * Start: java stubs/server/statusserver/StatusServer.java [port, 2199 by default] [station ...]
 */
package statusserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StatusServer extends Thread {

	/** Two stations on this machine, under the credentials of both screens. */
	public static final String[] DEFAULT_STATIONS = {
			"STATION1_USERNAME:YOUR_PASSWORD=127.0.0.1:8001",
			"STATION2_USERNAME:YOUR_PASSWORD=127.0.0.1:8002",
			"STATION1_USERNAME_PLACEHOLDER:PASSWORD_PLACEHOLDER=127.0.0.1:8001",
			"STATION2_USERNAME_PLACEHOLDER:PASSWORD_PLACEHOLDER=127.0.0.1:8002" };

	private final ServerSocket socket;
	private final Map<String, String> stations = new HashMap<>();

	public StatusServer(int port, String... stations) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		for (String station : stations) {
			String[] parts = station.split("=", 2);
			this.stations.put(parts[0], parts[1]);
		}
		setDaemon(true);
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void close() throws IOException {
		socket.close();
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
				String requestLine = in.readLine();
				for (String header = requestLine; header != null && !header.isEmpty(); header = in.readLine()) {
				}
				byte[] body = answer(requestLine == null ? "" : requestLine.split(" ")[1]).getBytes(StandardCharsets.UTF_8);
				OutputStream out = client.getOutputStream();
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
						+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(body);
			} catch (IOException | RuntimeException e) {
				if (!socket.isClosed())
					System.err.println("StatusServer: " + e);
			}
		}
	}

	private String answer(String target) {
		Map<String, String> query = new HashMap<>();
		int start = target.indexOf('?');
		for (String pair : start < 0 ? new String[0] : target.substring(start + 1).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String station = stations.get(query.get("a[username]") + ":" + query.get("a[password]"));
		if (!target.split("\\?")[0].endsWith("/api.php") || !"server.getstatus".equals(query.get("xm")) || station == null)
			return "{\"type\":\"error\",\"error\":\"Invalid call, user or password\"}";
		int colon = station.lastIndexOf(':');
		return "{\"response\":{\"data\":{\"status\":{\"ipaddress\":\"" + station.substring(0, colon)
				+ "\",\"port\":\"" + station.substring(colon + 1) + "\"}}}}";
	}

	public static void main(String[] args) throws IOException {
		StatusServer server = new StatusServer(args.length > 0 ? Integer.parseInt(args[0]) : 2199,
				args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : DEFAULT_STATIONS);
		System.out.println("Station status server on 127.0.0.1:" + server.getPort());
		server.run();
	}
}
