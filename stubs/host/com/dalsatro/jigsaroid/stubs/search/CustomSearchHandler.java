/*
 * REPLACEMENT SERVER, test source root only (not part of the app): the custom search backend at
 * http://gallery.example.
 * - /search?q=...: needs the request header Protocol-Version 1.0 and a q (else 400). Answers with
 *   Protocol-Version 1.0 and {"pages":[{"items":[...]},...]}: every photo that matches q (title
 *   words or tags) and is not mature, in pages of 10. Nothing found is an empty body.
 * - /query_list: the tags of the listed photos, comma-separated on one line.
 */
package com.dalsatro.jigsaroid.stubs.search;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CustomSearchHandler implements HttpHandler {
    private static final int PAGE = 10;
    private static final int THUMBNAIL = 150;

    private final PhotoSet photos;

    CustomSearchHandler(PhotoSet photos) {
        this.photos = photos;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals("/query_list")) {
            Set<String> words = new LinkedHashSet<>();
            for (PhotoSet.Photo p : photos.find(p -> !p.mature))
                words.addAll(p.tags);
            SearchServers.send(exchange, 200, "text/plain; charset=UTF-8", String.join(",", words) + "\n");
            return;
        }
        String text = SearchServers.query(exchange).getOrDefault("q", "").trim();
        if (!"1.0".equals(exchange.getRequestHeaders().getFirst("Protocol-Version")) || text.isEmpty()) {
            SearchServers.send(exchange, 400, "text/plain", "Bad Request");
            return;
        }
        List<PhotoSet.Photo> found = photos.find(p -> !p.mature && PhotoSet.matches(p, text));
        exchange.getResponseHeaders().set("Protocol-Version", "1.0");
        if (found.isEmpty()) {
            SearchServers.send(exchange, 200, "application/json", "");
            return;
        }
        try {
            JSONArray pages = new JSONArray();
            for (int start = 0; start < found.size(); start += PAGE) {
                JSONArray items = new JSONArray();
                for (PhotoSet.Photo p : PhotoSet.slice(found, start, PAGE))
                    items.put(item(p));
                pages.put(new JSONObject().put("items", items));
            }
            SearchServers.send(exchange, 200, "application/json", new JSONObject().put("pages", pages).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject item(PhotoSet.Photo p) throws JSONException {
        return new JSONObject()
                .put("link", PhotoSet.imageUrl(SearchServers.CUSTOM_IMAGES, p, 0))
                .put("title", p.title)
                .put("displayLink", "gallery.example")
                .put("snippet", p.authorName + ": " + String.join(", ", p.tags))
                .put("image", new JSONObject()
                        .put("contextLink", SearchServers.CUSTOM_IMAGES + "/photo/" + p.id)
                        .put("thumbnailLink", PhotoSet.imageUrl(SearchServers.CUSTOM_IMAGES, p, THUMBNAIL))
                        .put("height", p.height)
                        .put("width", p.width));
    }
}
