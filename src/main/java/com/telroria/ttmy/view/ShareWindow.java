/*
 * A share panel that starts hidden and appears on show(); a tap on any of its three buttons ends
 * in cancel(), which hides it again and tells the listener. The two share buttons first build a
 * ShareHelper from the fields set by setShareInfo, so that call must come before a tap or the
 * helper receives nulls.
 */
package com.telroria.ttmy.view;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.telroria.ttmy.R;
import com.telroria.ttmy.image.ShareHelper;

/**
 * 分享窗口：微信好友、朋友圈和取消，关闭时通知 cancelListener。
 */
public class ShareWindow extends FrameLayout implements View.OnClickListener {

    private String title, content, imageUrl, link;
    /**
     * Told on every close, whether by a share button, the cancel button or a direct cancel() call;
     * may be null.
     */
    private SearchManager.OnCancelListener cancelListener;

    public ShareWindow(Context context) {
        this(context, null);
    }

    public ShareWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_share_window, this);
        findViewById(R.id.share_weixin).setOnClickListener(this);
        findViewById(R.id.share_weixin_circle).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);
        setVisibility(GONE);
    }

    public void setShareInfo(String title, String content, String imageUrl, String link) {
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public void setcancelListener(SearchManager.OnCancelListener listener) {
        cancelListener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void cancel() {
        setVisibility(GONE);
        if (cancelListener != null) cancelListener.onCancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.share_cancel) {
            // The view's context must be an Activity, or this cast throws.
            ShareHelper helper = new ShareHelper((Activity) getContext(), title, content, imageUrl, link);
            if (v.getId() == R.id.share_weixin) helper.shareToWeixin();
            else helper.shareToWeixinCircle();
        }
        cancel();
    }
}
