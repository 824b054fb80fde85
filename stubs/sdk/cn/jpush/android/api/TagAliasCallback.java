// Stand-in for the JPush client SDK's alias/tag result callback, which is not served.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
