// Stand-in for the Umeng socialize SDK's share image, which is not served: holds the image URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "UMImage(" + url + ")";
    }
}
