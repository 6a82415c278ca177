/*
 * Stand-in for the feed servers that the app names (https://www.*.example/feeds/googlePlay.json),
 * which do not exist: a small HTTP server on 127.0.0.1 that builds the answer to each query the
 * app sends from its own data file, feeds.json, and serves a placeholder image at every image
 * address of its answers. An id or query that it does not know answers 404. The app reaches it
 * through the feed.url system property (see AppController).
 */
package feeds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FeedServer {

    static final int PAGE_SIZE = 10;
    static final int PLAYLIST_SIZE = 4;
    static final int LATEST_SIZE = 5;

    private final HttpServer server;
    private final JSONObject data;
    private final String url;

    /**
     * Starts on a free port of 127.0.0.1.
     */
    public FeedServer() throws IOException, JSONException {
        data = new JSONObject(new String(read("feeds.json"), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Scheme, host and port, the value for feed.url.
     */
    public String getUrl() {
        return url;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json";
        try {
            if (path.startsWith("/img/")) {
                body = read("placeholder.png");
                type = "image/png";
            } else if (path.equals("/feeds/googlePlay.json")) {
                Object answer = answer(params(exchange.getRequestURI().getRawQuery()));
                body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | RuntimeException e) {
            body = null;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private Object answer(Map<String, String> params) throws JSONException {
        String query = params.get("query");
        String value = params.get("value");
        int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;

        if ("playlists".equals(query)) {
            JSONArray playlists = new JSONArray();
            for (JSONObject category : each(data.getJSONArray("categories"))) {
                JSONArray videos = new JSONArray();
                for (JSONObject video : each(data.getJSONArray("videos"))) {
                    if (video.getInt("catId") == category.getInt("catId") && videos.length() < PLAYLIST_SIZE) {
                        videos.put(new JSONObject().put("id", video.getInt("id")).put("vTitle", video.getString("title"))
                                .put("subCatTitle", category.getString("catTitle")).put("vImage", image("video", video))
                                .put("viewCount", video.getInt("viewCount")).put("vType", video.getInt("vType"))
                                .put("youtubeId", video.getString("youtubeId")));
                    }
                }
                playlists.put(new JSONObject().put("catId", category.getInt("catId"))
                        .put("catTitle", category.getString("catTitle")).put("videos", videos));
            }
            return playlists;
        } else if ("portforlio".equals(query) || "products".equals(query)) {
            boolean products = "products".equals(query);
            JSONArray items = new JSONArray();
            for (JSONObject record : each(data.getJSONArray(products ? "products" : "posts"))) {
                JSONObject item = new JSONObject().put("id", record.getInt("id")).put("title", record.getString("title"))
                        .put("image", image(products ? "product" : "post", record));
                items.put(products ? item.put("price", record.getString("price")) : item.put("postedOn", record.getInt("postedOn")));
            }
            return new JSONObject().put("items", items);
        } else if ("blog_post".equals(query)) {
            JSONObject post = find("posts", "id", value);
            if (post == null) {
                return null;
            }
            JSONArray elements = new JSONArray();
            for (JSONObject element : each(post.getJSONArray("elements"))) {
                if (element.getInt("type") == 2) {
                    element = new JSONObject(element.toString()).put("image", url + "/img/post" + value + "-" + elements.length() + ".png");
                }
                elements.put(element);
            }
            return new JSONObject().put("title", post.getString("title")).put("postedOn", String.valueOf(post.getInt("postedOn")))
                    .put("url", "https://www.blog-feed.example/post/" + value).put("image", image("post", post))
                    .put("elements", elements);
        } else if ("product_detail".equals(query)) {
            JSONObject product = find("products", "id", value);
            if (product == null) {
                return null;
            }
            JSONArray images = new JSONArray();
            for (int i = 1; i <= product.getInt("images"); i++) {
                images.put(url + "/img/product" + value + "-" + i + ".png");
            }
            return new JSONObject().put("title", product.getString("title")).put("images", images)
                    .put("url", "https://www.creator-app.example/product/" + value).put("elements", product.getJSONArray("elements"));
        } else if ("video".equals(query)) {
            JSONObject video = find("videos", "id", value);
            if (video == null) {
                return null;
            }
            // the newest videos are those with the highest ids, this one left out
            JSONArray latest = new JSONArray();
            JSONArray videos = data.getJSONArray("videos");
            for (int i = videos.length() - 1; i >= 0 && latest.length() < LATEST_SIZE; i--) {
                if (videos.getJSONObject(i) != video) {
                    latest.put(row(videos.getJSONObject(i)));
                }
            }
            return new JSONObject().put("title", video.getString("title")).put("viewCount", video.getInt("viewCount"))
                    .put("description", video.optString("description")).put("latestVideos", latest)
                    .put("url", "https://www.videoportal.example/video/" + value);
        } else if ("category".equals(query) || "main_cat".equals(query) || "search".equals(query)) {
            JSONArray matches = new JSONArray();
            boolean known = "search".equals(query);
            for (JSONObject video : each(data.getJSONArray("videos"))) {
                JSONObject category = find("categories", "catId", String.valueOf(video.getInt("catId")));
                boolean match;
                if ("category".equals(query)) {
                    match = String.valueOf(category.getInt("catId")).equals(value);
                } else if ("main_cat".equals(query)) {
                    match = String.valueOf(category.getInt("mainCat")).equals(value);
                } else {
                    match = video.getString("title").toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
                }
                if (match) {
                    known = true;
                    JSONObject row = row(video);
                    matches.put("main_cat".equals(query) ? row.put("subCat", category.getInt("catId")) : row);
                }
            }
            if (!known) {
                return null;
            }
            JSONArray videos = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < matches.length() && i < page * PAGE_SIZE; i++) {
                videos.put(matches.get(i));
            }
            return new JSONObject().put("videos", videos);
        }
        return null;
    }

    private JSONObject row(JSONObject video) throws JSONException {
        return new JSONObject().put("id", video.getInt("id")).put("title", video.getString("title"))
                .put("vType", video.getInt("vType")).put("youtubeId", video.getString("youtubeId"))
                .put("image", image("video", video)).put("viewCount", video.getInt("viewCount"));
    }

    private String image(String kind, JSONObject record) throws JSONException {
        return url + "/img/" + kind + record.getInt("id") + ".png";
    }

    private JSONObject find(String list, String key, String value) throws JSONException {
        for (JSONObject record : each(data.getJSONArray(list))) {
            if (String.valueOf(record.getInt(key)).equals(value)) {
                return record;
            }
        }
        return null;
    }

    private static Iterable<JSONObject> each(JSONArray array) throws JSONException {
        List<JSONObject> records = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            records.add(array.getJSONObject(i));
        }
        return records;
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = FeedServer.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }
}
