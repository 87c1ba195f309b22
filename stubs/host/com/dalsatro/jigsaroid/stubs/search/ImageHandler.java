/*
 * REPLACEMENT SERVERS, test source root only (not part of the app): the image hosts the search
 * replacements hand out (farm1.staticflickr.com, www.flickr.com, lh3.googleusercontent.com,
 * th01.deviantart.net, gallery.example, all on port 80). Paths:
 *   /img/<id>.png and /img/<id>_<edge>.png   the photo at its size or fitted into edge x edge
 *   /icon/<author>.png, /icon/default.png    author icons (48 px)
 *   /<server>/buddyicons/<owner>.jpg         Flickr's farm icon of an owner
 *   /images/buddyicon.gif                    Flickr's icon for owners without one
 * Anything else, and a photo or author that does not exist, is 404.
 */
package com.dalsatro.jigsaroid.stubs.search;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ImageHandler implements HttpHandler {
    private static final Pattern PHOTO = Pattern.compile("/img/(\\d+)(?:_(\\d+))?\\.png");
    private static final Pattern ICON = Pattern.compile("/icon/(\\w+)\\.png|/\\d+/buddyicons/(\\w+)\\.jpg|/images/buddyicon\\.gif");
    private static final int ICON_EDGE = 48;
    private static final String DEFAULT_ICON_PICTURE = "d";

    private final PhotoSet photos;

    ImageHandler(PhotoSet photos) {
        this.photos = photos;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] png = null;
        Matcher m = PHOTO.matcher(path);
        if (m.matches()) {
            PhotoSet.Photo p = photos.byId(m.group(1));
            if (p != null)
                png = photos.render(p.picture, m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
        } else if ((m = ICON.matcher(path)).matches()) {
            String author = m.group(1) != null ? m.group(1) : m.group(2);
            if (author == null || author.equals("default")) {
                png = photos.render(DEFAULT_ICON_PICTURE, ICON_EDGE);
            } else {
                PhotoSet.Photo first = photos.find(p -> p.author.equals(author) && p.authorIcon)
                        .stream().findFirst().orElse(null);
                if (first != null)
                    png = photos.render(first.picture, ICON_EDGE);
            }
        }
        if (png == null)
            SearchServers.send(exchange, 404, "text/plain", "Not Found");
        else
            SearchServers.send(exchange, 200, "image/png", png);
    }
}
