/*
 * Callback that receives an action name with its string result.
 */
package com.telroria.http;

public interface ObserverCallBack {
	public void back(String action,String StringResult);
}
