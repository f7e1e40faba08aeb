/*
 * Stand-in for the app's image API, which cannot be had here: a small HTTP server over a folder of
 * image files, on this machine. The app's api_base_url setting points at it.
 *   POST /list      start, count      -> {"statuscode":1,"total_count":"N","imageData":[{"id","name"}]}
 *                                         statuscode 0 when start lies past the end of the list;
 *                                         an empty folder gives an empty first page
 *   GET  /image     id, height        -> the image scaled to that height, as PNG
 *   GET  /download  id                -> the image file as it is
 * The images are the folder's files in name order; an image's id is its place in that order.
 * A folder that cannot be read answers 500.
 * Run on its own: java stubs/imageapi/ImageApiServer.java [folder] [port]
 */
package imageapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class ImageApiServer {

    public static final int PORT = 18080;

    private final File folder;
    private final HttpServer server;

    public ImageApiServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> params = parse(query == null ? body : query + "&" + body);
            File[] images = folder.listFiles((dir, name) -> name.matches("(?i).+\\.(png|jpe?g)"));
            if (images == null) {
                send(exchange, 500, "text/plain", "cannot read " + folder);
                return;
            }
            Arrays.sort(images);
            switch (exchange.getRequestURI().getPath()) {
                case "/list":
                    send(exchange, 200, "application/json", list(images,
                            Integer.parseInt(params.get("start")), Integer.parseInt(params.get("count"))));
                    break;
                case "/image":
                    File file = images[Integer.parseInt(params.get("id"))];
                    sendBytes(exchange, 200, "image/png", scaled(file, Integer.parseInt(params.get("height"))));
                    break;
                case "/download":
                    File original = images[Integer.parseInt(params.get("id"))];
                    sendBytes(exchange, 200, Files.probeContentType(original.toPath()), Files.readAllBytes(original.toPath()));
                    break;
                default:
                    send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException err) {
            send(exchange, 400, "text/plain", String.valueOf(err));
        }
    }

    private static String list(File[] images, int start, int count) {
        if (start < 0 || (start > 0 && start >= images.length)) {
            return "{\"statuscode\":0,\"total_count\":\"" + images.length + "\"}";
        }
        StringBuilder json = new StringBuilder("{\"statuscode\":1,\"total_count\":\"" + images.length
                + "\",\"imageData\":[");
        for (int i = start; i < Math.min(images.length, start + count); i++) {
            String name = images[i].getName().replaceFirst("\\.[^.]+$", "");
            json.append(i > start ? "," : "").append("{\"id\":\"").append(i).append("\",\"name\":\"")
                    .append(name.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
        }
        return json.append("]}").toString();
    }

    private static byte[] scaled(File file, int height) throws IOException {
        BufferedImage source = ImageIO.read(file);
        int width = Math.max(1, source.getWidth() * height / source.getHeight());
        BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        target.getGraphics().drawImage(source.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(target, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        sendBytes(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/images");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        new ImageApiServer(folder, port);
        System.out.println("Image API stand-in on http://127.0.0.1:" + port + "/ over " + folder);
    }
}
