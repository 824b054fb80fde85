/*
 * Lists selectable text fonts with an icon, a selection mark and a download state, and downloads
 * the fonts the device lacks. The constructor builds the entries from a fixed table of built-in
 * names and from the fonts stored by TextFontDao. It then starts FontFileLoader on a new thread,
 * which builds one typeface per entry in the same order and posts refreshTask after each one.
 * useFont either reports that a font is ready or starts downloadFont, whose HTTP callbacks update
 * the entry's progress and state and refresh the list. selectFont and selectFontByName move the
 * selection mark.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.TextFont;
import com.telroria.ttmy.dao.TextFontDao;
import com.telroria.ttmy.image.Logger;
import com.telroria.ttmy.net.HttpUtil;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.http.VolleyImageLoader;

public class TextFontAdapter extends BaseAdapter {

    /**
     * Entries are matched by index with fontIcons, so both arrays must keep the same order and the
     * same length of fourteen.
     */
    private static final String[] fontNames = new String[]{
            "FZQingKeBenYueSongSRGB",
            "FZYTJW",
            "txjlzhj",
            "zzgfyhxt",
            "LiQuancaoRegular",
            "FZSYJW",
            "FZJingLeiS-R-GB",
            "BauerBodoniBT",
            "BodoniBE-BoldCn",
            "FreestyleScript",
            "GothamLight",
            "HelveticaNeueLTProBd",
            "riesling",
            "RobotoThin"};

    private static final int[] fontIcons = new int[]{
            R.mipmap.fzqingkebenyuesongsrbg,
            R.mipmap.fzyjt, R.mipmap.txjlzhj,
            R.mipmap.zzgfyhxt,
            R.mipmap.liquancaoregular,
            R.mipmap.fzsyjw,
            R.mipmap.fzjingleis_r_gb,
            R.mipmap.bauer_bodoni_bt,
            R.mipmap.bodonibe_boldcn,
            R.mipmap.freestyle_script,
            R.mipmap.gotham_light,
            R.mipmap.helveticaneueltpro_bd,
            R.mipmap.riesling,
            R.mipmap.roboto_thin};

    /**
     * FontFileLoader posts this through the handler, so the list refreshes on the thread that
     * built the adapter.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };
    private final VolleyImageLoader imageLoader;
    /**
     * Filled in entry order by FontFileLoader and replaced by setTypefaceAt after a download; both
     * methods lock on the list because two threads touch it.
     */
    private final List<Typeface> typefaces;
    private final List<TextFont> fonts;
    private final Context context;
    /**
     * A value of -1 means no row is marked as selected.
     */
    private int selectedIndex = -1;

    public TextFontAdapter(Context context) {
        super();
        this.typefaces = new ArrayList<>();
        this.fonts = new ArrayList<>();
        imageLoader = new VolleyImageLoader(App.requestQueue, App.imageCache);

        File dir = new File(App.fontDir);
        TextFontDao dao = new TextFontDao(context);
        List<TextFont> downloaded = dao.getAllFonts();
        dao.close();
        // dir.list() returns null when the font directory cannot be read, and in that case the
        // built-in entries are left out.
        String[] existedFonts = dir.list();
        if (existedFonts != null) {
            for (String fontName : fontNames) {
                fonts.add(new TextFont(null, fontName, fontName, null, null, "native"));
            }
        }
        // Every stored font is added; those whose file name is missing from the directory are
        // marked not native, so their row offers a download.
        for (TextFont font : downloaded) {
            if (!isFontInstalled(font, existedFonts)) {
                this.fonts.add(font);
                font.setNativeFont(false);
            } else {
                this.fonts.add(font);
            }
        }
        // The loader pairs files with entries by name: entry i gets the typeface of the file named
        // by its value. Entries with no such file get Typeface.DEFAULT.
        int total = fonts.size();
        File[] files = new File[total];
        for (int i = 0; i < total; i++) {
            files[i] = new File(dir, fonts.get(i).getValue());
        }
        this.context = context;
        // The handler binds to the looper of the constructing thread, so the adapter must be
        // created on a thread that has one, normally the main thread.
        Handler handler = new Handler();
        new Thread(new FontFileLoader(files, total, handler, refreshTask)).start();
    }

    /**
     * Replaces an existing slot; a slot not yet added is left to FontFileLoader. A missing file or
     * one createFromFile rejects gives Typeface.DEFAULT.
     */
    private void setTypefaceAt(int index, File file) {
        Typeface typeface;
        if (file != null && file.exists()) {
            try {
                typeface = Typeface.createFromFile(file);
            } catch (RuntimeException e) {
                Logger.logError("TextFontAdapter", e.getMessage(), null);
                typeface = Typeface.DEFAULT;
            }
        } else {
            typeface = Typeface.DEFAULT;
        }
        synchronized (typefaces) {
            // A slot not yet added is filled later by FontFileLoader from the same file.
            if (index < typefaces.size()) {
                typefaces.set(index, typeface);
            }
        }
    }

    private void addTypeface(File file) {
        Typeface typeface;
        if (file != null && file.exists()) {
            try {
                typeface = Typeface.createFromFile(file);
            } catch (RuntimeException e) {
                Logger.logError("TextFontAdapter", "" + e, null);
                typeface = Typeface.DEFAULT;
            }
        } else {
            typeface = Typeface.DEFAULT;
        }
        synchronized (typefaces) {
            typefaces.add(typeface);
        }
    }

    /**
     * Compares the font's value with each file name in the directory; a null or empty listing
     * means nothing is installed.
     */
    private boolean isFontInstalled(TextFont textFont, String[] existedFonts) {
        if (existedFonts == null || existedFonts.length == 0) {
            return false;
        }
        for (String fontName : existedFonts) {
            if (textFont.getValue().equals(fontName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of fontName in fontNames, or 0 when the name is not there, so an unknown
     * name falls back to the first icon; for example, "FZYTJW" gives 1.
     */
    private int indexOfBuiltinFont(String fontName) {
        int index = 0;
        for (String builtinFontName : fontNames) {
            if (builtinFontName.equals(fontName)) {
                return index;
            }
            index++;
        }
        return 0;
    }

    private void downloadFont(final int position) {
        final TextFont font = fonts.get(position);
        // The down flag stops a second download of the same entry from starting, and it stays set
        // after a successful download.
        if (!font.isDown()) {
            // A link that is null, empty or the literal text "null" is rejected with a toast and
            // no request is made.
            if (font.getDownload_link() != null && !font.getDownload_link().equals("") && !font.getDownload_link().equals("null")) {
                font.setDown(true);
                notifyDataSetChanged();
                HttpUtil.get(font.getDownload_link(), new com.loopj.android.http.AsyncHttpResponseHandler() {
                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        // Progress is a whole percentage: 512000 of 2048000 bytes gives 51200000 /
                        // 2048000 = 25.
                        font.setProgress((int) (bytesWritten * 100 / totalSize));
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Clearing the flag lets the row show its download icon again, so the user
                        // can retry.
                        font.setDown(false);
                        notifyDataSetChanged();
                        Toast.makeText(context.getApplicationContext(), "下载失败:" + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The file is named by the entry's value, which is the same name that
                        // isFontInstalled and the constructor's files array look for.
                        File file = new File(App.fontDir, font.getValue());
                        FileOutputStream fos = null;
                        boolean written = false;
                        try {
                            fos = new FileOutputStream(file);
                            BufferedOutputStream bos = new BufferedOutputStream(fos);
                            bos.write(responseBody);
                            bos.flush();
                            written = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The entry becomes native only when the write succeeded; otherwise
                            // the partial file is removed and the user can tap again to retry.
                            if (written) {
                                setTypefaceAt(position, file);
                                font.setNativeFont(true);
                            } else {
                                file.delete();
                                font.setDown(false);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
            } else {
                Toast.makeText(context.getApplicationContext(), "下载链接出错！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Marks the row as selected and returns the entry's value, which is the file name used for
     * that font.
     */
    public String selectFont(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
        return fonts.get(index).getValue();
    }

    public void selectFontByName(String fontName) {
        final int total = fonts.size();
        for (int i = 0; i < total; i++) {
            String name = fonts.get(i).getValue();
            // Matches by substring, so "Roboto" selects the first entry whose value contains it,
            // such as "RobotoThin"; with no match the previous selection stays, but the list is
            // still refreshed.
            if (name.contains(fontName)) {
                selectedIndex = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true only for an entry already on the device; otherwise it starts the download and
     * returns false, so the font becomes usable only on a later call after the download finishes.
     */
    public boolean useFont(int position) {
        boolean result = fonts.get(position).isNativeFont();
        if (!result) {
            downloadFont(position);
        }
        return result;
    }

    @Override
    public int getCount() {
        return fonts == null ? 0 : fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_text_font, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (selectedIndex == position) {
            holder.ivSelect.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelect.setVisibility(View.INVISIBLE);
        }
        TextFont font = fonts.get(position);
        // A row shows one of three states: nothing extra for a ready font, the percentage while
        // downloading, or the download icon with the size in megabytes.
        if (font.isNativeFont()) {
            holder.ivDown.setVisibility(View.GONE);
            holder.tvFontSize.setVisibility(View.GONE);
        } else if (font.isDown()) {
            holder.ivDown.setVisibility(View.GONE);
            holder.tvFontSize.setVisibility(View.VISIBLE);
            String progress = "已下载：" + font.getProgress() + "%";
            holder.tvFontSize.setText(progress);
        } else {
            holder.ivDown.setVisibility(View.VISIBLE);
            holder.tvFontSize.setVisibility(View.VISIBLE);
            String size = font.getSize() + "M";
            holder.tvFontSize.setText(size);
        }
        // Clearing the icon first keeps a recycled row from showing the previous font's picture
        // while the new one loads.
        holder.ivIcon.setImageBitmap(null);
        // Entries built from fontNames carry the cover "native" and use the local icon table; the
        // others load their cover from the image host.
        if (font.getCover().equals("native")) {
            holder.ivIcon.setImageResource(fontIcons[indexOfBuiltinFont(font.getValue())]);
        } else {
            imageLoader.display("http://cdn.example/" + font.getCover(), holder.ivIcon, null);
        }
        // Rows fill the width (-1 is MATCH_PARENT) and are a tenth of the screen height, for
        // example 192 pixels on a 1920-pixel screen.
        convertView.setLayoutParams(new AbsListView.LayoutParams(-1, App.screenSize.y / 10));
        return convertView;
    }

    /**
     * ButterKnife.bind fills its fields through the matching view binding class, which requires
     * all four ids to be present in item_text_font.
     */
    static class ViewHolder {
        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        @BindView(R.id.iv_select)
        ImageView ivSelect;
        @BindView(R.id.tv_font_size)
        TextView tvFontSize;
        @BindView(R.id.iv_down)
        ImageView ivDown;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    // Loads one typeface per list entry in the background and refreshes the list after each one.
    class FontFileLoader implements Runnable {
        private final File[] files;
        private final int count;
        private final Handler handler;
        private final Runnable refreshTask;

        FontFileLoader(File[] files, int count, Handler handler, Runnable refreshTask) {
            if (files == null) {
                this.files = new File[0];
            } else {
                this.files = files;
            }
            this.count = count;
            this.handler = handler;
            this.refreshTask = refreshTask;
        }

        @Override
        public void run() {
            // Runs count times even when files is shorter, adding Typeface.DEFAULT for the missing
            // entries, so typefaces ends with one slot per entry.
            for (int i = 0; i < count; i++) {
                if (i < files.length) {
                    addTypeface(files[i]);
                } else {
                    addTypeface(null);
                }
                handler.post(refreshTask);
            }
        }
    }
}
