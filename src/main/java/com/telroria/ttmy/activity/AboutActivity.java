/*
 * Shows a static about screen: it inflates the about layout, paints the whole window with an
 * image, and sets the inherited top menu to a back icon that closes the activity, a hidden right
 * icon and a localized title.
 */
package com.telroria.ttmy.activity;

import android.os.Bundle;
import android.view.View;

import com.telroria.ttmy.R;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getWindow().getDecorView().setBackgroundResource(R.mipmap.about);

        topMenu.setLeftIcon(R.mipmap.back);
        topMenu.setRightIconVisibility(View.INVISIBLE);
        topMenu.setCenterIcon(getResources().getString(R.string.about_we));
        topMenu.setOnLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
