/*
 * REPLACEMENT SERVER, test source root only (not part of the app): Picasa Web Albums' GData feeds
 * at https://picasaweb.google.com/data/feed/api/, alt=json, kind=photo.
 * - featured: every photo that is not mature.
 * - all: photos matching q (title words or tags) and tag; neither of them is 400.
 * - user/<user> and user/<user>/albumid/<album>: that user's photos (in that album), also
 *   filtered by q and tag; a user or album without photos is 404.
 * Mature photos are never listed. Pages by start-index (1-based) and max-results (default 25);
 * imgmax fits media$content into imgmax x imgmax; thumbnails are 72, 144 and 288 px. A token
 * (Authorization: GoogleLogin auth=..., or access_token) that was not accepted with
 * SearchServers.acceptToken is answered 401. Entries carry their owner as author (type "owner")
 * when fields is absent or asks for entry(...author...); user feeds carry the feed's author and
 * gphoto$thumbnail (authors without an icon get the default one).
 */
package com.dalsatro.jigsaroid.stubs.search;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PicasaHandler implements HttpHandler {
    private static final String BASE = "/data/feed/api/";
    private static final String SITE = "https://picasaweb.google.com/";
    private static final int[] THUMBNAILS = {72, 144, 288};

    private final PhotoSet photos;

    PicasaHandler(PhotoSet photos) {
        this.photos = photos;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = SearchServers.query(exchange);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null ? auth.replaceFirst("^GoogleLogin auth=", "") : q.get("access_token");
        if (token != null && !SearchServers.acceptedTokens.contains(token)) {
            SearchServers.send(exchange, 401, "text/html", "Token invalid");
            return;
        }
        String[] path = exchange.getRequestURI().getRawPath().substring(BASE.length()).split("/");
        String text = q.getOrDefault("q", "");
        String tag = q.getOrDefault("tag", "");
        Predicate<PhotoSet.Photo> filter = p -> !p.mature && PhotoSet.matches(p, text)
                && (tag.isEmpty() || p.tags.contains(tag.toLowerCase()));
        String user = null;
        if (path.length == 1 && path[0].equals("featured")) {
            filter = p -> !p.mature;
        } else if (path.length == 1 && path[0].equals("all")) {
            if (text.isEmpty() && tag.isEmpty()) {
                SearchServers.send(exchange, 400, "text/html", "Invalid request: q or tag is required");
                return;
            }
        } else if ((path.length == 2 || path.length == 4 && path[2].equals("albumid")) && path[0].equals("user")) {
            String who = SearchServers.decode(path[1]);
            String album = path.length == 4 ? path[3] : null;
            filter = filter.and(p -> p.author.equalsIgnoreCase(who) && (album == null || p.album.equals(album)));
            user = who;
        } else {
            SearchServers.send(exchange, 404, "text/html", "Not Found");
            return;
        }
        List<PhotoSet.Photo> found = photos.find(filter);
        if (user != null && found.isEmpty()) {
            SearchServers.send(exchange, 404, "text/html", "Unable to find photos of user " + user);
            return;
        }
        try {
            SearchServers.send(exchange, 200, "application/json; charset=UTF-8", feed(found, q, user).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject feed(List<PhotoSet.Photo> found, Map<String, String> q, String user) throws JSONException {
        int start = Math.max(SearchServers.number(q.get("start-index"), 1), 1);
        int max = Math.max(SearchServers.number(q.get("max-results"), 25), 1);
        int imgmax = SearchServers.number(q.get("imgmax"), 0);
        String fields = q.getOrDefault("fields", "");
        boolean entryAuthors = fields.isEmpty() || fields.matches(".*entry\\([^)]*author.*");
        JSONObject feed = new JSONObject().put("openSearch$totalResults", text(String.valueOf(found.size())));
        if (user != null) {
            PhotoSet.Photo first = found.get(0);
            feed.put("author", new JSONArray().put(new JSONObject()
                    .put("name", text(first.authorName)).put("uri", text(SITE + first.author))));
            feed.put("gphoto$thumbnail", text(PhotoSet.iconUrl(SearchServers.PICASA_IMAGES, first)));
        }
        JSONArray entries = new JSONArray();
        for (PhotoSet.Photo p : PhotoSet.slice(found, start - 1, max))
            entries.put(entry(p, imgmax, entryAuthors));
        if (entries.length() > 0)
            feed.put("entry", entries);
        return new JSONObject().put("version", "1.0").put("encoding", "UTF-8").put("feed", feed);
    }

    private static JSONObject entry(PhotoSet.Photo p, int imgmax, boolean withAuthor) throws JSONException {
        int[] wh = PhotoSet.size(p, imgmax);
        String url = PhotoSet.imageUrl(SearchServers.PICASA_IMAGES, p, imgmax);
        JSONArray thumbnails = new JSONArray();
        for (int edge : THUMBNAILS) {
            int[] t = PhotoSet.size(p, edge);
            thumbnails.put(new JSONObject().put("url", PhotoSet.imageUrl(SearchServers.PICASA_IMAGES, p, edge))
                    .put("height", String.valueOf(t[1])).put("width", String.valueOf(t[0])));
        }
        JSONObject group = new JSONObject()
                .put("media$content", new JSONArray().put(new JSONObject().put("url", url)
                        .put("height", String.valueOf(wh[1])).put("width", String.valueOf(wh[0]))
                        .put("type", "image/png").put("medium", "image")))
                .put("media$title", text(p.title).put("type", "plain"))
                .put("media$keywords", text(String.join(", ", p.tags)))
                .put("media$thumbnail", thumbnails);
        JSONObject entry = new JSONObject()
                .put("title", text(p.title))
                .put("summary", text(""))
                .put("content", new JSONObject().put("type", "image/png").put("src", url))
                .put("link", new JSONArray().put(new JSONObject().put("rel", "alternate")
                        .put("type", "text/html").put("href", SITE + p.author + "/" + p.album + "#" + p.id)));
        if (withAuthor) {
            entry.put("author", new JSONArray().put(new JSONObject()
                    .put("name", text(p.authorName)).put("uri", text(SITE + p.author))
                    .put("email", text(p.author))
                    .put("gphoto$thumbnail", text(PhotoSet.iconUrl(SearchServers.PICASA_IMAGES, p)))
                    .put("type", "owner")));
        }
        return entry.put("media$group", group).put("gphoto$albumid", text(p.album));
    }

    private static JSONObject text(String value) throws JSONException {
        return new JSONObject().put("$t", value);
    }
}
