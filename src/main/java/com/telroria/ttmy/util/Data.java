/*
 * Keeps shopping-cart state in static fields, so all code in the process shares one list, count
 * and total.
 */
package com.telroria.ttmy.util;

import java.util.ArrayList;
import java.util.HashMap;

public class Data {
	
	//初始化购物车数据
	public static	int arrayList_cart_id=0;//购物车中原有商品数量
	public static ArrayList<HashMap<String,Object>> arrayList_cart=new ArrayList<HashMap<String,Object>>();//购物车
	public static float Allprice_cart=0;//购物车总价
	
}
