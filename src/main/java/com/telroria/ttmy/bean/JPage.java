package com.telroria.ttmy.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a work. Read by Gson from the product and work JSON and written back by Gson when a
 * work is uploaded, so the field names are the JSON keys. Serializable because a JWork travels in
 * an Intent with its pages.
 * <p>
 * Some getters are aliases that read one field: getPage_id reads id, getBg_color reads color and
 * getBg_img reads background. The editor changes a page through color and background while the
 * work table stores it through bg_color and bg_img, so the pairs must stay one value.
 */
public class JPage implements Serializable {

    private String id;
    /**
     * Page number, counted from 1.
     */
    private int page;
    private int temp_id;
    private String pageName;
    private String pid;
    private String work_id;
    private String base_img;
    /**
     * Page colour value. getBg_color reads the same field.
     */
    private String color;
    /**
     * File name of the page background image. getBg_img reads the same field.
     */
    private String background;
    /**
     * File name of the shading tile.
     */
    private String shading;
    private String shadingColor;
    /**
     * File name of the rendered page image, remote name once uploaded.
     */
    private String pic;
    /**
     * Remote name of the rendered text layer.
     */
    private String word_png;
    private List<JMould> moulds;

    /**
     * For Gson.
     */
    public JPage() {
    }

    /**
     * Copy constructor. Each mould is copied through new JMould(jMould), so editing the copy's
     * moulds leaves the source alone. A null source mould list stays null, and a null mould in the
     * list stays null. A null jPage throws.
     */
    public JPage(JPage jPage) {
        List<JMould> jMoulds = jPage.getMoulds();
        if (jMoulds != null) {
            moulds = new ArrayList<>();
            for (JMould jMould : jMoulds) {
                moulds.add(jMould == null ? null : new JMould(jMould));
            }
        }
        id = jPage.id;
        page = jPage.page;
        temp_id = jPage.temp_id;
        pageName = jPage.pageName;
        pid = jPage.pid;
        work_id = jPage.work_id;
        base_img = jPage.base_img;
        color = jPage.color;
        background = jPage.background;
        shading = jPage.shading;
        shadingColor = jPage.shadingColor;
        pic = jPage.pic;
        word_png = jPage.word_png;
    }

    /**
     * mouldSize is the number of moulds the row announced; it is not kept, getMoulds().size()
     * gives it. The list is kept itself, not copied.
     */
    public JPage(int page_id, String color, String shading, String background,
                 List<JMould> moulds, int mouldSize, String base_img, int temp_id, int page,
                 String work_id, String pageName, String pid) {
        this(String.valueOf(page_id), color, shading, background, moulds, base_img, temp_id, page,
                work_id, pageName, pid, null);
    }

    /**
     * The list is kept itself, not copied.
     */
    public JPage(String page_id, String bg_color, String shading, String bg_img,
                 List<JMould> moulds, String base_img, int temp_id, int page, String work_id,
                 String pageName, String pid, String pic) {
        this.id = page_id;
        this.color = bg_color;
        this.shading = shading;
        this.background = bg_img;
        this.moulds = moulds;
        this.base_img = base_img;
        this.temp_id = temp_id;
        this.page = page;
        this.work_id = work_id;
        this.pageName = pageName;
        this.pid = pid;
        this.pic = pic;
    }

    public String getBackground() {
        return background;
    }

    public String getBase_img() {
        return base_img;
    }

    /**
     * Alias of getColor. Both read the same color field.
     */
    public String getBg_color() {
        return color;
    }

    /**
     * Alias of getBackground. Both read the same background field.
     */
    public String getBg_img() {
        return background;
    }

    public String getColor() {
        return color;
    }

    public String getId() {
        return id;
    }

    public List<JMould> getMoulds() {
        return moulds;
    }

    public int getPage() {
        return page;
    }

    /**
     * Alias of getId. Both read the same id field.
     */
    public String getPage_id() {
        return id;
    }

    public String getPageName() {
        return pageName;
    }

    public String getPic() {
        return pic;
    }

    public String getPid() {
        return pid;
    }

    public String getShading() {
        return shading;
    }

    public String getShadingColor() {
        return shadingColor;
    }

    public int getTemp_id() {
        return temp_id;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMoulds(List<JMould> moulds) {
        this.moulds = moulds;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setShading(String shading) {
        this.shading = shading;
    }

    public void setShadingColor(String shadingColor) {
        this.shadingColor = shadingColor;
    }

    public void setWord_png(String word_png) {
        this.word_png = word_png;
    }
}
