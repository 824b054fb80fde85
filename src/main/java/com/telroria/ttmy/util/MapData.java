/*
 * addData returns the same map it is given, unchanged, and does not use the context.
 */
package com.telroria.ttmy.util;

import android.content.Context;

import java.util.Map;

public class MapData {
	
	public Map<String, String> addData(Map<String, String> dataMap, Context context){
		/*可根据实际情况编写这里的代码来对新增数据进行添加*/
		
		return dataMap;
	}
}
