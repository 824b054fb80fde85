/*
 * Lets the user edit the nickname passed in the launching intent's "nick" extra and hands the
 * edited text back to the caller. The top-menu save button checks the input before it sets the
 * result and closes the screen.
 */
package com.telroria.ttmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.R;

public class ModifyNickNameActivity extends BaseActivity {
    @BindView(R.id.et_nick)
    EditText etNick;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nick);
        ButterKnife.bind(this);

        topMenu.setCenterIcon("修改昵称");
        topMenu.setRightIcon(R.mipmap.save);

        topMenu.setOnRightButtonListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String nick = etNick.getText().toString();
                // Whitespace-only input counts as empty. A non-blank value is returned untrimmed,
                // so " Bob " comes back with its spaces.
                if (nick.trim().isEmpty()) {
                    showToast("没有输入昵称，请重新填写");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("nick", nick);
                    // The caller receives result code 100, with the text under the same "nick" key
                    // it supplied.
                    setResult(100, intent);
                    finish();
                }
            }
        });

        Intent intent = getIntent();
        String nick = intent.getStringExtra("nick");
        // A missing "nick" extra gives null, which leaves the field empty.
        etNick.setText(nick);
    }
}
