// Stand-in for the Umeng socialize SDK's share board entry, which is not served: no members are used.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
