/*
 * Callback handing back a list, a map, an end flag and a message.
 */
package com.telroria.ttmy.callback2;

import java.util.List;
import java.util.Map;

public interface DataCallback<A,B,C> {
    public void onResult(List<A> list,Map<B,C> map,boolean theEnd,String msg);
}
