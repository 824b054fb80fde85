/*
 * Supplies a single header row for the works list, with a message and button that depend on
 * headerType: 0 asks the user to log in and 1 asks the user to start making a work. Both button
 * handlers cast the context to MainActivity, so the adapter must be built with that activity as
 * its context.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.activity.MainActivity;

public class MyWorksHeaderAdapter extends BaseAdapter {
    private final Context context;
    private final int headerType;

    public MyWorksHeaderAdapter(Context context, int headerType) {
        super();
        this.context = context;
        this.headerType = headerType;
    }

    @Override
    public int getCount() {
        return 1;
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_my_works_header, null);
        }
        TextView text = (TextView) convertView.findViewById(R.id.text);
        TextView productNow = (TextView) convertView.findViewById(R.id.product_now);
        // Any other headerType leaves the texts and click handler as inflated, or as an earlier
        // call left them on a recycled view.
        switch (headerType) {
            case 0:
                text.setText("你还没有登录，请先登录！");
                productNow.setText("立即登录");
                productNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the login screen only while no session token is held, so a tap
                        // after logging in does nothing.
                        if (App.sessionToken == null || App.sessionToken.isEmpty()) {
                            ((MainActivity) context).openLogin();
                        }
                    }
                });
                break;
            case 1:
                text.setText("你还没有作品，赶紧去制作吧！");
                productNow.setText("马上制作");
                productNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) context).showHomePage();
                    }
                });
                break;
        }
        return convertView;
    }
}
