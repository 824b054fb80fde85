/*
 * Lists text sizes through TextSizeAdapter within a min and max range. A range set before the view
 * exists is stored and applied when the adapter is created; after that it is forwarded directly.
 * On an item click, select(position) returns a value that is sent as fontSize to textSizeChange
 * with recordState false, after the product text is given mode status 1.
 */
package com.telroria.ttmy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.TextSizeAdapter;
import com.telroria.ttmy.bean.IProductText;

public class TextSizeFragment extends Fragment {
    private TextSizeAdapter sizeAdapter;
    private IProductText productText;
    private TextFontFragment.TextChangeListener listener;

    private float minSize;
    private float maxSize;

    public void setSizeRange(float minSize, float maxSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
        if (sizeAdapter != null)
            sizeAdapter.setCurrentSize(minSize, maxSize);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_size, null);

        // The adapter is created only once, so the range and selection survive view recreation.
        if (sizeAdapter == null) {
            sizeAdapter = new TextSizeAdapter(getActivity());
            sizeAdapter.setCurrentSize(minSize, maxSize);
        }
        final ListView lvTextSize = (ListView) view.findViewById(R.id.lv_text_size);
        lvTextSize.setAdapter(sizeAdapter);
        // The list opens scrolled to the middle row. For example, 21 rows gives position 10.
        lvTextSize.setSelection(lvTextSize.getCount() / 2);
        lvTextSize.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // select runs on every click, even when no listener is set.
                float scale = sizeAdapter.select(position);
                if (listener != null) {
                    // When a listener is set, productText must have been set too, or this line
                    // throws NullPointerException.
                    productText.setModeStatus(1);
                    listener.textSizeChange(scale, productText, false);
                }
            }
        });

        return view;
    }

    public void setProductText(IProductText productText) {
        this.productText = productText;
    }

    public void setListener(TextFontFragment.TextChangeListener l) {
        this.listener = l;
    }
}
