// Stand-in for the Umeng socialize SDK's share builder, which is not served: no share is made; share()/open() report onError, never a success.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds what the caller sets, so the chain works as a builder. There is no share service and no
 * share board here: share() and open() call {@code onError(platform, Throwable)} on every listener
 * set (setCallback, setListenerList; each listener once), on the main thread, and call nothing
 * when none is set. The board click callback is never called: no board is shown, nothing clicked.
 */
public class ShareAction {

    private final Activity activity;
    private String title;
    private String text;
    private String targetUrl;
    private UMImage media;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;
    private final List<UMShareListener> listeners = new ArrayList<UMShareListener>();
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list == null ? null : list.clone();
        return this;
    }

    public ShareAction setListenerList(UMShareListener... list) {
        listeners.clear();
        if (list != null) {
            listeners.addAll(Arrays.asList(list));
        }
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
        return this;
    }

    /** Shares to the set platform: not available here, so the listeners hear onError. */
    public void share() {
        fail(platform, "share to " + platform + " not available");
    }

    /**
     * Opens the share board: not available here, so the listeners hear onError. The platform named
     * is the one set, else the first one the board would offer, else null (none chosen).
     */
    public void open() {
        SHARE_MEDIA p = platform;
        if (p == null && displayList != null && displayList.length > 0) {
            p = displayList[0];
        }
        fail(p, "share board not available");
    }

    private void fail(final SHARE_MEDIA p, String message) {
        if (listeners.isEmpty()) {
            return;
        }
        final Throwable error = new Throwable(message);
        // each listener hears the failure once, even if it was set for several platforms
        final List<UMShareListener> copy = new ArrayList<UMShareListener>();
        for (UMShareListener l : listeners) {
            if (l != null && !copy.contains(l)) {
                copy.add(l);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (UMShareListener l : copy) {
                    l.onError(p, error);
                }
            }
        });
    }
}
