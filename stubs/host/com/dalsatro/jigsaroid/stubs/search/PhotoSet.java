/*
 * REPLACEMENT SERVERS, test source root only (not part of the app): the image set the search
 * replacements answer from. stubs/images/photos.tsv lists the photos (id, picture, title, author,
 * author name, whether the author has an icon, tags, album, category, mature flag); each names one
 * of the plain placeholder pictures stubs/images/<picture>.png, whose size is the photo's size.
 * Pictures are rendered at the requested size and sent as uncompressed PNG, so that, as with real
 * photos, a download grows with its pixel count.
 */
package com.dalsatro.jigsaroid.stubs.search;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

final class PhotoSet {
    static final class Photo {
        String id, picture, title, author, authorName, album, category;
        boolean authorIcon, mature;
        List<String> tags;
        int width, height;
    }

    final List<Photo> photos = new ArrayList<>();
    private final File dir;
    private final Map<String, byte[]> rendered = new ConcurrentHashMap<>();

    private PhotoSet(File dir) {
        this.dir = dir;
    }

    static PhotoSet load(File dir) throws IOException {
        PhotoSet set = new PhotoSet(dir);
        for (String line : Files.readAllLines(new File(dir, "photos.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.isEmpty())
                continue;
            String[] f = line.split("\t");
            Photo p = new Photo();
            p.id = f[0];
            p.picture = f[1];
            p.title = f[2];
            p.author = f[3];
            p.authorName = f[4];
            p.authorIcon = f[5].equals("1");
            p.tags = Arrays.asList(f[6].split(","));
            p.album = f[7];
            p.category = f[8];
            p.mature = f[9].equals("1");
            try (DataInputStream in = new DataInputStream(new FileInputStream(set.picture(p.picture)))) {
                in.skipBytes(16); // PNG signature and IHDR header
                p.width = in.readInt();
                p.height = in.readInt();
            }
            set.photos.add(p);
        }
        return set;
    }

    List<Photo> find(Predicate<Photo> filter) {
        return photos.stream().filter(filter).collect(Collectors.toList());
    }

    Photo byId(String id) {
        return photos.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    boolean hasAuthor(String author) {
        return photos.stream().anyMatch(p -> p.author.equalsIgnoreCase(author));
    }

    /** Every word of the text is in the title or is one of the tags (ignoring case). */
    static boolean matches(Photo p, String text) {
        for (String word : text.toLowerCase(Locale.US).trim().split("\\s+")) {
            if (!word.isEmpty() && !p.title.toLowerCase(Locale.US).contains(word) && !p.tags.contains(word))
                return false;
        }
        return true;
    }

    /** The list's items from start (0-based), at most count of them. */
    static <T> List<T> slice(List<T> list, int start, int count) {
        int from = Math.min(Math.max(start, 0), list.size());
        return list.subList(from, Math.min(list.size(), from + Math.max(count, 0)));
    }

    /** Width and height of the photo fitted into edge x edge (its own size when edge is 0 or larger). */
    static int[] size(Photo p, int edge) {
        int longest = Math.max(p.width, p.height);
        if (edge <= 0 || edge >= longest)
            return new int[] {p.width, p.height};
        return new int[] {Math.round((float) p.width * edge / longest), Math.round((float) p.height * edge / longest)};
    }

    /** URL of the photo on an image host, at its own size or fitted into edge x edge. */
    static String imageUrl(String host, Photo p, int edge) {
        boolean own = edge <= 0 || edge >= Math.max(p.width, p.height);
        return host + "/img/" + p.id + (own ? "" : "_" + edge) + ".png";
    }

    /** The author's icon on an image host; authors without one get the default icon. */
    static String iconUrl(String host, Photo p) {
        return host + "/icon/" + (p.authorIcon ? p.author : "default") + ".png";
    }

    /** The picture, fitted into edge x edge, as an uncompressed PNG. */
    byte[] render(String picture, int edge) throws IOException {
        String key = picture + "_" + edge;
        byte[] png = rendered.get(key);
        if (png != null)
            return png;
        BufferedImage source = ImageIO.read(picture(picture));
        Photo shape = new Photo();
        shape.width = source.getWidth();
        shape.height = source.getHeight();
        int[] wh = size(shape, edge);
        BufferedImage image = new BufferedImage(wh[0], wh[1], BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, wh[0], wh[1], null);
        g.dispose();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(1f); // stored, no deflate compression
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
        }
        writer.dispose();
        png = bytes.toByteArray();
        rendered.put(key, png);
        return png;
    }

    private File picture(String picture) {
        return new File(dir, picture + ".png");
    }
}
