/*
 * A plain stand-in for the ad server that ads.popup.AdManager talks to. It is not the real server
 * and is not built into the app; it serves the ads from two local JSON files, for runs and tests.
 *
 * Run:  java stubs/adserver/AdServer.java PORT LIST_JSON ITEM_JSON
 * (the app reads 127.0.0.1:18188 from res/values/strings_ads.xml, string ads_server)
 *
 * Per connection it reads one line, a request such as {"method":100,"object":{...}}, and answers
 * with one line: method 100 -> the LIST_JSON file's content, method 200 -> the ITEM_JSON file's,
 * "none" where that file is missing (or for any other request). It listens on 127.0.0.1 only.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {

	private static final Pattern METHOD = Pattern.compile("\"method\"\\s*:\\s*(\\d+)");

	public static void main(String[] args) throws IOException {
		if (args.length != 3) {
			System.err.println("usage: java stubs/adserver/AdServer.java PORT LIST_JSON ITEM_JSON");
			System.exit(2);
		}
		Path list = Paths.get(args[1]), item = Paths.get(args[2]);
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
			System.out.println("AdServer stand-in listening on 127.0.0.1:" + server.getLocalPort());
			while (true) {
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					String line = in.readLine();
					Matcher m = METHOD.matcher(line == null ? "" : line);
					String method = m.find() ? m.group(1) : "";
					String answer = method.equals("100") ? read(list) : method.equals("200") ? read(item) : "none";
					System.out.println("request " + line + " -> " + (answer.length() > 80 ? answer.substring(0, 80) + "..." : answer));
					PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
					out.print(answer + "\n");
					out.flush();
				} catch (IOException e) {
					System.err.println("connection failed: " + e);
				}
			}
		}
	}

	// the file's JSON on one line, or "none" when there is no such file
	private static String read(Path file) throws IOException {
		if (!Files.isRegularFile(file)) {
			return "none";
		}
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
	}
}
