/*
 * Wraps a ProductBean array, read and replaced whole through getJSON and setJSON.
 */
package com.telroria.ttmy.model;

/**
 * ProductBeans 实体类
 */
public class ProductBeans{
	private ProductBean[] JSON;

	public ProductBean[] getJSON() {
		return JSON;
	}

	public void setJSON(ProductBean[] jSON) {
		JSON = jSON;
	}

	 
}
