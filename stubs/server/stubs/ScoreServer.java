/*
 * Stand-in for the game's score server, which is not rebuilt: it answers
 * GET /score/mobile_rank2.php with 200 and a short body, prints each query it gets and keeps the
 * last one. It stores and ranks nothing. main() serves on 127.0.0.1 port 80.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class ScoreServer {
	public volatile String query;
	private final HttpServer server;

	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/score/mobile_rank2.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				query = exchange.getRequestURI().getRawQuery();
				System.out.println("score: " + query);
				byte[] body = "OK".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new ScoreServer(80);
	}
}
