// Stand-in for the game's website, game-site.example, which can't be had here: only the two pages that
// ZEN Tower Tools calls. Run it with the JDK alone, then start the program with the proxy settings that
// the README gives, so that its requests for game-site.example reach this server:
//   java stubs/GameSite.java <port> <newest main.lua> <highscores file>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class GameSite {
    public static void main(String[] args) throws IOException {
        Path mainLua = Path.of(args[1]), highscores = Path.of(args[2]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        // the newest release's version line, e.g. "-- version 1.1"
        server.createContext("/version.php", ex -> answer(ex, Files.readAllLines(mainLua).get(0)));
        server.createContext("/uploader.php", ex -> {
            Map<String, String[]> form = new HashMap<>();
            for (String field : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                form.put(pair[0], pair.length < 2 ? new String[0]
                        : URLDecoder.decode(pair[1], StandardCharsets.UTF_8).split(",", -1));
            }
            String[] names = form.get("profiles"), score = form.get("score"), combo = form.get("combo"), floor = form.get("floor");
            boolean valid = names != null && score != null && combo != null && floor != null && names.length > 0
                    && names.length == score.length && names.length == combo.length && names.length == floor.length;
            StringBuilder lines = new StringBuilder();
            for (int p = 0; valid && p < names.length; p++) {
                valid = score[p].matches("[0-9]+") && combo[p].matches("[0-9]+") && floor[p].matches("[0-9]+");
                lines.append(names[p]).append(' ').append(score[p]).append(' ').append(combo[p])
                        .append(' ').append(floor[p]).append('\n');
            }
            if (valid) {
                Files.writeString(highscores, lines, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            answer(ex, valid ? "saved" : "<html><body>game-site.example: the upload was refused.</body></html>");
        });
        server.start();
        System.out.println("game-site.example stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    static void answer(HttpExchange ex, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
