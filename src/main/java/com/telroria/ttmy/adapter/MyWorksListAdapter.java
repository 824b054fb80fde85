/*
 * Lists the user's works, one row each, showing a thumbnail, a title with a status suffix, the
 * product name and title, an update time, a page standard and a page count. The constructor reads
 * the status strings and loads a list of work ids once from UnuploadedWorkDao under the current
 * session token. buildWorkTitle checks each work against that list when a row is bound. Thumbnails
 * load through a Volley image loader backed by the app's shared request queue and image cache.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.api.ImageUrls;
import com.telroria.ttmy.bean.MyWorks;
import com.telroria.ttmy.dao.UnuploadedWorkDao;
import com.telroria.ttmy.image.PermissionUtils;

import java.util.List;

import king.dominic.jlibrary.http.VolleyImageLoader;

public class MyWorksListAdapter extends BaseAdapter {

    private final Context context;
    private final List<MyWorks> works;
    private final String unuploadedText;
    private final Handler handler;
    private final VolleyImageLoader imageLoader;
    /**
     * This list is filled once in the constructor, and the dao is closed right after; later
     * changes in the dao are not seen until a new adapter is built.
     */
    private final List<String> uploadedIds;
    private String sellableText;
    private final String unfinishedText;
    /**
     * Wraps notifyDataSetChanged so that a refresh can be posted to a Handler's message queue.
     */
    Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    public MyWorksListAdapter(Context context, List<MyWorks> works) {
        this.context = context;
        this.works = works;
        Resources res = context.getResources();
        unfinishedText = res.getString(R.string.unfinished);
        sellableText = "可下单";
        unuploadedText = "未上传";
        handler = new Handler();
        imageLoader = new VolleyImageLoader(App.requestQueue, App.imageCache);
        UnuploadedWorkDao dao = new UnuploadedWorkDao(context, App.sessionToken);
        uploadedIds = dao.getWorkIds();
        dao.close();
    }

    /**
     * 作品名加上状态
     */
    private String buildWorkTitle(MyWorks item) {
        // A null name becomes an empty prefix. The suffix checks run in order: an over value other
        // than 1 gives the unfinished text; otherwise an id found in uploadedIds gives the
        // unuploaded text; otherwise the sellable text is used. For example, a name "A" with over
        // 0 yields "A(" + unfinished text + ")".
        StringBuilder contentBuilder = new StringBuilder(item.getWork_name() == null ? "" : item.getWork_name());
        if (item.getOver() != 1) {
            contentBuilder.append("(").append(unfinishedText).append(")");
        } else if (uploadedIds.contains(item.getId()) && item.getOver() == 1) {
            contentBuilder.append("(").append(unuploadedText).append(")");
        } else {
            contentBuilder.append("(").append(sellableText).append(")");
        }

        return contentBuilder.toString();
    }

    @Override
    public int getCount() {
        return works.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_my_works, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MyWorks item = works.get(i);
        String work = item.getGood_name() + "/" + item.getTitle();
        String standard = context.getResources().getString(R.string.standard) + item.getPage_standard();
        String pageCount = item.getPagetotal() + "P";
        // The icon is reset to the placeholder before loading, so a reused row does not show the
        // previous work's thumbnail while the new one loads.
        holder.ivWorkIcon.setImageResource(R.mipmap.moren);
        imageLoader.display(ImageUrls.thumbnailUrl(item.getPicture(), 180), holder.ivWorkIcon, null);
        holder.tvWorkName.setText(buildWorkTitle(item));
        holder.tvWorkTitle.setText(work);
        // update_time is treated as seconds, and appending "000" turns it into milliseconds:
        // 1500000000 becomes 1500000000000. A value that is not a plain integer makes parseLong
        // throw.
        holder.tvWorkTime.setText(PermissionUtils.formatDateTime(Long.parseLong(item.getUpdate_time() + "000")));
        holder.tvStandard.setText(standard);
        holder.tvPageCount.setText(pageCount);
        return view;
    }

    static class ViewHolder {
        @BindView(R.id.iv_work_icon)
        ImageView ivWorkIcon;
        @BindView(R.id.tv_work_name)
        TextView tvWorkName;
        @BindView(R.id.tv_work_title)
        TextView tvWorkTitle;
        @BindView(R.id.tv_work_time)
        TextView tvWorkTime;
        @BindView(R.id.tv_standard)
        TextView tvStandard;
        @BindView(R.id.tv_page_count)
        TextView tvPageCount;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
