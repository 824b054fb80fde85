/*
 * Lists fonts through TextFontAdapter and reports a chosen font to a TextChangeListener. A font
 * name set before the view exists is stored and applied when the adapter is first created; after
 * that it is forwarded directly. On an item click, if useFont(position) is true, the value from
 * selectFont(position) is sent as the path to textFontChange with recordState false.
 * TextChangeListener is also used by the color and size fragments.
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
import com.telroria.ttmy.adapter.TextFontAdapter;
import com.telroria.ttmy.bean.IProductText;

public class TextFontFragment extends Fragment {
    private TextChangeListener listener;
    private TextFontAdapter fontAdapter;

    private IProductText productText;
    private String fontName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_font, null);
        ListView lvTextFont = (ListView) view.findViewById(R.id.lv_text_font);

        // The adapter is created only once and reused when the view is recreated, so its selection
        // carries over.
        if (fontAdapter == null) {
            fontAdapter = new TextFontAdapter(getActivity());
            if (fontName != null) {
                setFontName(fontName);
            }
        }
        lvTextFont.setAdapter(fontAdapter);
        lvTextFont.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener a click does nothing, not even selectFont. When useFont
                // returns false the listener is not called.
                if (listener != null) {
                    if (fontAdapter.useFont(position)) {
                        listener.textFontChange(fontAdapter.selectFont(position), productText, false);
                    }
                }
            }
        });

        return view;
    }

    public void setProductText(IProductText productText) {
        this.productText = productText;
    }

    public void setListener(TextChangeListener l) {
        this.listener = l;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
        if (fontAdapter != null)
            fontAdapter.selectFontByName(fontName);
    }


    /**
     * Callback for changes of text font, size and color on an IProductText. recordState is passed
     * as false by each call site in these fragments.
     */
    public interface TextChangeListener {
        void textFontChange(String path, IProductText productText, boolean recordState);

        void textSizeChange(float fontSize, IProductText productText, boolean recordState);

        void textColorChange(String colorValue, IProductText productText, boolean recordState);
    }
}
