// Stand-in for the RongCloud IM client library's user card (id, name, portrait), which is not served.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

    private final String userId;
    private final String name;
    private final Uri portraitUri;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    @Override
    public String toString() {
        return "UserInfo(" + userId + ", " + name + ", " + portraitUri + ")";
    }
}
