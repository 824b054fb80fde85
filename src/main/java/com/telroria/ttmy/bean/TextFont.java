package com.telroria.ttmy.bean;

/**
 * A font for the text items. id, value, name, size, download_link and cover come from the server
 * (read by Gson) and from the text_font table; value is the font file name in App.fontDir, size is
 * the download size in MB and cover is "native" for the fonts built into the app.
 * <p>
 * nativeFont, down and progress are download state for the font list only. They are transient, so
 * Gson neither reads nor writes them, and they are not stored in the table. nativeFont starts true:
 * the font list marks only the fonts whose file is missing as not native.
 */
public class TextFont {
    private String id;
    private String value;
    private String name;
    private String size;
    private String download_link;
    private String cover;
    private transient boolean nativeFont = true;
    private transient boolean down;
    private transient int progress;

    /**
     * For Gson, which then keeps the field defaults above (nativeFont true).
     */
    public TextFont() {
    }

    public TextFont(String id, String value, String name, String size, String download_link,
                    String cover) {
        this.id = id;
        this.value = value;
        this.name = name;
        this.size = size;
        this.download_link = download_link;
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public String getDownload_link() {
        return download_link;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getProgress() {
        return progress;
    }

    public String getSize() {
        return size;
    }

    public String getValue() {
        return value;
    }

    /**
     * True while the font file is being downloaded.
     */
    public boolean isDown() {
        return down;
    }

    /**
     * True when the font file is in App.fontDir or built in, false while it still has to be
     * downloaded.
     */
    public boolean isNativeFont() {
        return nativeFont;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public void setNativeFont(boolean nativeFont) {
        this.nativeFont = nativeFont;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
