/*
 * REPLACEMENT SERVER, test source root only (not part of the app): DeviantArt's RSS backend at
 * http://backend.deviantart.com/rss.xml?type=deviation&q=...&offset=n, answering Media RSS.
 * q is a list of words: boost:popular (the order, kept as listed), by:<artist>, in:<category>
 * (the category or one below it, e.g. in:photography takes photography/nature), and plain words
 * (title words or tags). Mature deviations are listed with media:rating "adult". Pages by offset
 * and limit (default 60); offsets past the backend's 1024-item window are 400.
 */
package com.dalsatro.jigsaroid.stubs.search;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;

final class DeviantArtHandler implements HttpHandler {
    private static final int WINDOW = 1024;
    private static final int[] THUMBNAILS = {150, 300};

    private final PhotoSet photos;

    DeviantArtHandler(PhotoSet photos) {
        this.photos = photos;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = SearchServers.query(exchange);
        int offset = SearchServers.number(q.get("offset"), 0);
        if (offset < 0 || offset >= WINDOW) {
            SearchServers.send(exchange, 400, "text/plain", "offset out of range");
            return;
        }
        String by = null;
        String in = null;
        StringBuilder words = new StringBuilder();
        for (String word : q.getOrDefault("q", "").trim().split("\\s+")) {
            if (word.startsWith("by:"))
                by = word.substring(3);
            else if (word.startsWith("in:"))
                in = word.substring(3);
            else if (!word.contains(":"))
                words.append(word).append(' ');
        }
        String artist = by;
        String category = in;
        String text = words.toString();
        List<PhotoSet.Photo> found = photos.find(p -> PhotoSet.matches(p, text)
                && (artist == null || p.author.equalsIgnoreCase(artist))
                && (category == null || p.category.equals(category) || p.category.startsWith(category + "/")));
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
                + "<title>deviantART: " + esc(q.getOrDefault("q", "")) + "</title>"
                + "<link>http://www.deviantart.com/</link><description>deviantART RSS</description>\n");
        for (PhotoSet.Photo p : PhotoSet.slice(found, offset, SearchServers.number(q.get("limit"), 60)))
            item(rss, p);
        rss.append("</channel></rss>\n");
        SearchServers.send(exchange, 200, "application/rss+xml; charset=UTF-8", rss.toString());
    }

    private static void item(StringBuilder rss, PhotoSet.Photo p) {
        String page = "http://" + p.author + ".deviantart.com/art/" + p.title.replaceAll("\\W+", "-") + "-" + p.id;
        rss.append("<item><title>").append(esc(p.title)).append("</title>")
                .append("<link>").append(page).append("</link>")
                .append("<guid isPermaLink=\"true\">").append(page).append("</guid>")
                .append("<media:title type=\"plain\">").append(esc(p.title)).append("</media:title>")
                .append("<media:keywords>").append(esc(String.join(", ", p.tags))).append("</media:keywords>")
                .append("<media:rating>").append(p.mature ? "adult" : "nonadult").append("</media:rating>")
                .append("<media:category label=\"").append(esc(p.category)).append("\">")
                .append(esc(p.category)).append("</media:category>")
                .append("<media:credit role=\"author\" scheme=\"urn:ebu\">").append(esc(p.author)).append("</media:credit>")
                .append("<media:credit role=\"author\" scheme=\"urn:ebu\">")
                .append(PhotoSet.iconUrl(SearchServers.DEVIANTART_IMAGES, p)).append("</media:credit>")
                .append("<media:copyright url=\"http://").append(p.author).append(".deviantart.com\">Copyright ")
                .append(esc(p.authorName)).append("</media:copyright>");
        for (int edge : THUMBNAILS) {
            int[] wh = PhotoSet.size(p, edge);
            rss.append("<media:thumbnail url=\"").append(PhotoSet.imageUrl(SearchServers.DEVIANTART_IMAGES, p, edge))
                    .append("\" height=\"").append(wh[1]).append("\" width=\"").append(wh[0]).append("\"/>");
        }
        rss.append("<media:content url=\"").append(PhotoSet.imageUrl(SearchServers.DEVIANTART_IMAGES, p, 0))
                .append("\" height=\"").append(p.height).append("\" width=\"").append(p.width)
                .append("\" medium=\"image\"/></item>\n");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
