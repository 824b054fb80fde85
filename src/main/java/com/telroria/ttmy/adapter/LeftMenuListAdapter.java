/*
 * Turns a map of menu title to icon resource into rows of icon and title. The titles are copied
 * into a list once, so the row order follows the map's iteration order. One position can be marked
 * as selected.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroria.ttmy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The side menu's rows (fragment.LeftMenuFragment): each entry's icon and title, in the map's order;
 * the selected row is highlighted.
 */
public class LeftMenuListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> titles;
    private final Map<String, Integer> menus;
    /**
     * -1 matches no row, so nothing is highlighted until a position is set.
     */
    private int selectedPosition = -1;

    public LeftMenuListAdapter(Context context, Map<String, Integer> menus) {
        this.context = context;
        this.menus = menus;
        // This snapshot is what the rows index by. Keys added to the map later are never shown.
        this.titles = new ArrayList<>(menus.keySet());
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list before the highlight
     * moves.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(context, R.layout.item_left_menu, null);
        }
        String title = titles.get(position);
        ((TextView) view.findViewById(R.id.tv_left_menu_item)).setText(title);
        Integer icon = menus.get(title);
        ((ImageView) view.findViewById(R.id.iv_left_menu_item)).setImageResource(icon == null ? 0 : icon);
        // Sets the selected state on every row, so a recycled row drops the highlight it had
        // before.
        view.setSelected(position == selectedPosition);
        return view;
    }
}
