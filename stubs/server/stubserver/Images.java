// Part of the stand-in for the app's backend (stubs/server), which can't be had: the image CDN side.
// Draws the placeholder pictures for catalogue keys, applies the CDN's resize/crop query to served
// pictures, reads picture sizes, and draws the picture captcha. JDK only (java.awt, headless).
package stubserver;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Images {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static final Pattern SIZE = Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.");
    private static final Pattern VIEW = Pattern.compile("imageView2/\\d/w/(\\d+)(?:/h/(\\d+))?");
    private static final Pattern CROP = Pattern.compile("crop/!?(\\d+)x(\\d+)");

    private Images() {
    }

    /**
     * A placeholder picture for a catalogue key. Size from a "_WxH." part of the key (else 400x400,
     * 40x40 for shading tiles); colour from the key's hash. mask_* keys are opaque white masks
     * (mask_circle_* a white disc on transparency), frame_* keys a transparent page with a coloured
     * border, shading_* keys a transparent tile with a pattern; anything else is a solid colour.
     */
    static byte[] placeholder(String key) {
        String name = key.substring(key.lastIndexOf('/') + 1);
        boolean shading = name.startsWith("shading");
        int w = shading ? 40 : 400, h = w;
        Matcher m = SIZE.matcher(name);
        if (m.find()) {
            w = Math.max(1, Integer.parseInt(m.group(1)));
            h = Math.max(1, Integer.parseInt(m.group(2)));
        }
        int hash = name.hashCode();
        Color colour = Color.getHSBColor(((hash & 0x7fffffff) % 360) / 360f, 0.45f, 0.85f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (name.startsWith("mask_circle")) {
            g.setColor(Color.WHITE);
            g.fillOval(0, 0, w, h);
        } else if (name.startsWith("mask")) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
        } else if (name.startsWith("frame")) {
            int b = Math.max(2, Math.min(w, h) / 25);
            g.setColor(colour);
            g.setStroke(new BasicStroke(b));
            g.drawRect(b / 2, b / 2, w - b, h - b);
        } else if (shading) {
            g.setColor(Color.BLACK);
            if (name.contains("lines")) {
                g.setStroke(new BasicStroke(Math.max(1, w / 10f)));
                g.drawLine(0, h, w, 0);
            } else if (name.contains("grid")) {
                g.drawLine(0, 0, w, 0);
                g.drawLine(0, 0, 0, h);
            } else {
                g.fillOval(w / 3, h / 3, Math.max(1, w / 3), Math.max(1, h / 3));
            }
        } else {
            g.setColor(colour);
            g.fillRect(0, 0, w, h);
        }
        g.dispose();
        return png(img);
    }

    /**
     * Applies the CDN query (imageView2/2/w/N[/h/M]: fit inside; imageMogr2/.../crop/WxH: centre
     * crop) to a picture. Bytes that are not a picture, or a query with neither, come back as is.
     */
    static byte[] transform(byte[] data, String query) {
        if (query == null || query.isEmpty()) return data;
        Matcher view = VIEW.matcher(query), crop = CROP.matcher(query);
        boolean doView = view.find(), doCrop = crop.find();
        if (!doView && !doCrop) return data;
        BufferedImage img = read(data);
        if (img == null) return data;
        if (doView) {
            int w = Integer.parseInt(view.group(1));
            int h = view.group(2) == null ? Integer.MAX_VALUE : Integer.parseInt(view.group(2));
            double s = Math.min((double) w / img.getWidth(), (double) h / img.getHeight());
            if (s < 1) img = scale(img, (int) Math.max(1, Math.round(img.getWidth() * s)),
                    (int) Math.max(1, Math.round(img.getHeight() * s)));
        }
        if (doCrop) {
            int w = Integer.parseInt(crop.group(1)), h = Integer.parseInt(crop.group(2));
            double s = Math.max((double) w / img.getWidth(), (double) h / img.getHeight());
            BufferedImage scaled = scale(img, (int) Math.ceil(img.getWidth() * s), (int) Math.ceil(img.getHeight() * s));
            int x = (scaled.getWidth() - w) / 2, y = (scaled.getHeight() - h) / 2;
            img = scaled.getSubimage(Math.max(0, x), Math.max(0, y), Math.min(w, scaled.getWidth()), Math.min(h, scaled.getHeight()));
        }
        return isJpeg(data) ? jpeg(img) : png(img);
    }

    /** Width and height of a picture, without decoding it; null when the bytes are no picture. */
    static int[] size(byte[] data) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) return null;
            ImageReader r = readers.next();
            try {
                r.setInput(in);
                return new int[]{r.getWidth(0), r.getHeight(0)};
            } finally {
                r.dispose();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** A picture captcha showing the given text. */
    static byte[] captcha(String text) {
        BufferedImage img = new BufferedImage(160, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 160, 60);
        Random rnd = new Random(text.hashCode());
        g.setColor(new Color(0xBBBBBB));
        for (int i = 0; i < 8; i++) g.drawLine(rnd.nextInt(160), rnd.nextInt(60), rnd.nextInt(160), rnd.nextInt(60));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 38));
        g.setColor(new Color(0x303F9F));
        for (int i = 0; i < text.length(); i++) g.drawString(text.substring(i, i + 1), 14 + i * 36, 44 + rnd.nextInt(8) - 4);
        g.dispose();
        return png(img);
    }

    static String contentType(byte[] d) {
        if (d.length > 4 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (isJpeg(d)) return "image/jpeg";
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        if (d.length > 12 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F' && d[8] == 'W') return "image/webp";
        return "application/octet-stream";
    }

    private static boolean isJpeg(byte[] d) {
        return d.length > 2 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8;
    }

    private static BufferedImage read(byte[] data) {
        try {
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static BufferedImage scale(BufferedImage src, int w, int h) {
        BufferedImage out = new BufferedImage(w, h, src.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    private static byte[] png(BufferedImage img) {
        return write(img, "png");
    }

    private static byte[] jpeg(BufferedImage img) {
        if (img.getColorModel().hasAlpha()) {
            BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(img, 0, 0, Color.WHITE, null);
            g.dispose();
            img = rgb;
        }
        return write(img, "jpg");
    }

    private static byte[] write(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
