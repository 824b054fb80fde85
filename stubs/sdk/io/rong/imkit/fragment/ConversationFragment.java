// Stand-in for the RongCloud IM kit's chat screen, which is not served: it says the chat service is not available here.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** There is no chat server, so the screen holds only a notice, not a conversation. */
public class ConversationFragment extends Fragment {

    private static final String NOT_AVAILABLE = "客服聊天服务在此不可用\nThe chat service is not available here.";

    private Uri uri;

    public ConversationFragment() {
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setText(NOT_AVAILABLE);
        text.setGravity(Gravity.CENTER);
        int pad = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return text;
    }
}
