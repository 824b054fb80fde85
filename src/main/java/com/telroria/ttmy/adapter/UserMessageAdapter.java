/*
 * Shows the stored messages of the current session as rows of time and detail text. The list is
 * read once from MessageDao in the constructor, so messages saved later appear only in a new
 * adapter. getMessage and getMessageType let the caller act on a tapped row by its position.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.Message;
import com.telroria.ttmy.dao.MessageDao;
import com.telroria.ttmy.image.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class UserMessageAdapter extends BaseAdapter {
    private final Context context;
    private List<Message> messages;

    public UserMessageAdapter(Context context) {
        super();
        this.context = context;
        messages = new ArrayList<>();
        // Without a non-empty session token the list stays empty and the database is not opened.
        if (App.sessionToken != null && !App.sessionToken.equals("")) {
            MessageDao messageDao = new MessageDao(context);
            messages = messageDao.queryMessages(App.sessionToken);
        }
    }

    /**
     * Both accessors throw for a position outside the list.
     */
    public String getMessageType(int position) {
        return messages.get(position).getMessageType();
    }

    public Message getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public int getCount() {
        return messages.size();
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_user_message, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The time is formatted for display by PermissionUtils.formatDateTime; both texts are set
        // on every call, so a recycled row never keeps an old message.
        holder.tvTime.setText(PermissionUtils.formatDateTime(messages.get(i).getTime()));
        holder.tvDetail.setText(messages.get(i).getDetail());
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_detail)
        TextView tvDetail;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
