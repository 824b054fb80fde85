/*
 * Carries four strings for a product detail: goodstitle, pagetotal, coverimg and page_standard,
 * each with a plain getter and setter and no checks. Every value is kept as a string, so a number
 * such as pagetotal is stored unparsed and callers must convert it.
 */
package com.telroria.ttmy.model;

/**
 * ProductDetailBean 实体类: goodstitle pagetotal page_standard coverimg
 */
public class ProductDetailBean {
	private String goodstitle;
	private String pagetotal;
	private String coverimg;
	private String page_standard;

	public String getGoodstitle() {
		return goodstitle;
	}

	public void setGoodstitle(String goodstitle) {
		this.goodstitle = goodstitle;
	}

	public String getPagetotal() {
		return pagetotal;
	}

	public void setPagetotal(String pagetotal) {
		this.pagetotal = pagetotal;
	}

	public String getCoverimg() {
		return coverimg;
	}

	public void setCoverimg(String coverimg) {
		this.coverimg = coverimg;
	}

	public String getPage_standard() {
		return page_standard;
	}

	public void setPage_standard(String page_standard) {
		this.page_standard = page_standard;
	}
}
