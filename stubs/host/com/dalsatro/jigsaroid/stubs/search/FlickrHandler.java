/*
 * REPLACEMENT SERVER, test source root only (not part of the app): Flickr's REST API at
 * https://api.flickr.com/services/rest/ with format=json, answering jsonFlickrApi(...).
 * - flickr.interestingness.getList: every photo that is not mature.
 * - flickr.photos.search: photos matching text (title words or tags), any of the comma-separated
 *   tags, and user_id (the owner); mature photos are left out (safe search). No criteria at all
 *   is error 3, an unknown user_id error 2.
 * - No api_key is error 100, another method error 112.
 * Pages by page (1-based) and per_page (default 100, at most 500); total is a numeric string.
 * The extras owner_name, icon_server and url_t/m/n/z/c/l/o are sent when asked for; a size is
 * offered only up to the photo's own size. Photos are on farm1.staticflickr.com; owners with an
 * icon get iconfarm 1, the others iconfarm 0.
 */
package com.dalsatro.jigsaroid.stubs.search;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FlickrHandler implements HttpHandler {
    private static final String[] SIZES = {"t", "m", "n", "z", "c", "l"};
    private static final int[] EDGES = {100, 240, 320, 640, 800, 1024};
    private static final String ICON_SERVER = "7";

    private final PhotoSet photos;

    FlickrHandler(PhotoSet photos) {
        this.photos = photos;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = SearchServers.query(exchange);
        String method = q.getOrDefault("method", "");
        String text = q.getOrDefault("text", "");
        String tags = q.getOrDefault("tags", "");
        String user = q.getOrDefault("user_id", "");
        JSONObject answer;
        try {
            if (q.getOrDefault("api_key", "").isEmpty()) {
                answer = fail(100, "Invalid API Key (Key has invalid format)");
            } else if (method.equals("flickr.interestingness.getList")) {
                answer = page(photos.find(p -> !p.mature), q);
            } else if (!method.equals("flickr.photos.search")) {
                answer = fail(112, "Method \"" + method + "\" not found");
            } else if (text.isEmpty() && tags.isEmpty() && user.isEmpty()) {
                answer = fail(3, "Parameterless searches have been disabled. Please use flickr.photos.getRecent instead.");
            } else if (!user.isEmpty() && !photos.hasAuthor(user)) {
                answer = fail(2, "Unknown user");
            } else {
                List<String> tagList = Arrays.asList(tags.toLowerCase().split(","));
                answer = page(photos.find(p -> !p.mature
                        && PhotoSet.matches(p, text)
                        && (tags.isEmpty() || p.tags.stream().anyMatch(tagList::contains))
                        && (user.isEmpty() || p.author.equalsIgnoreCase(user))), q);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        SearchServers.send(exchange, 200, "text/javascript", "jsonFlickrApi(" + answer + ")");
    }

    private static JSONObject fail(int code, String message) throws JSONException {
        return new JSONObject().put("stat", "fail").put("code", code).put("message", message);
    }

    private static JSONObject page(List<PhotoSet.Photo> found, Map<String, String> q) throws JSONException {
        int perPage = Math.min(Math.max(SearchServers.number(q.get("per_page"), 100), 1), 500);
        int page = Math.max(SearchServers.number(q.get("page"), 1), 1);
        List<String> extras = Arrays.asList(q.getOrDefault("extras", "").split(","));
        JSONArray list = new JSONArray();
        for (PhotoSet.Photo p : PhotoSet.slice(found, (page - 1) * perPage, perPage))
            list.put(photo(p, extras));
        JSONObject photosObject = new JSONObject()
                .put("page", page)
                .put("pages", (found.size() + perPage - 1) / perPage)
                .put("perpage", perPage)
                .put("total", String.valueOf(found.size()))
                .put("photo", list);
        return new JSONObject().put("photos", photosObject).put("stat", "ok");
    }

    private static JSONObject photo(PhotoSet.Photo p, List<String> extras) throws JSONException {
        JSONObject o = new JSONObject()
                .put("id", p.id).put("owner", p.author).put("secret", "0").put("server", "1")
                .put("farm", 1).put("title", p.title).put("ispublic", 1).put("isfriend", 0).put("isfamily", 0);
        if (extras.contains("owner_name"))
            o.put("ownername", p.authorName);
        if (extras.contains("icon_server"))
            o.put("iconserver", p.authorIcon ? ICON_SERVER : "0").put("iconfarm", p.authorIcon ? 1 : 0);
        int longest = Math.max(p.width, p.height);
        for (int i = 0; i < SIZES.length; i++) {
            if (EDGES[i] <= longest && extras.contains("url_" + SIZES[i]))
                size(o, SIZES[i], p, EDGES[i]);
        }
        if (extras.contains("url_o"))
            size(o, "o", p, 0);
        return o;
    }

    private static void size(JSONObject o, String key, PhotoSet.Photo p, int edge) throws JSONException {
        int[] wh = PhotoSet.size(p, edge);
        o.put("url_" + key, PhotoSet.imageUrl(SearchServers.FLICKR_IMAGES, p, edge))
                .put("height_" + key, String.valueOf(wh[1]))
                .put("width_" + key, String.valueOf(wh[0]));
    }
}
