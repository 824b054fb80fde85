/*
 * Holds the data of one work as private fields, each with a getter and a setter, and has no logic
 * of its own. Setters store whatever they are given without checks, null included. Getters return
 * the same reference, so the pages list handed to setPages is shared with the caller rather than
 * copied. Most fields are strings; picnum, pagex, pagey, pagew, pageh and productid are ints and
 * read 0 until set.
 */
package com.telroria.ttmy.model;

import java.util.List;

public class WorkJsonBean {
	private String id;
	private String cover;
	private String pagetotal;
	private String cover_paper;
	private String cover_standard;
	private String xiaoguo;
	private String page_paper;
	private String page_standard;
	private String mark_standard;
	private String is_promot;
	private String promotion;
	private String promotion_price;
	private String page_w;
	private String page_h;
	private String edit_w;
	private String shipfee;
	private String update_time;
	/**
	 * price, promotion_price and shipfee are kept as text, so any arithmetic needs parsing by the
	 * caller, and a null or non-numeric value reaches the caller as it was set.
	 */
	private String price;
	/**
	 * As an int, an unset count reads 0 rather than null, unlike the string fields.
	 */
	private int picnum;
	/**
	 * Null until setPages is called; the list keeps whatever order the caller built it in.
	 */
	private List<Page> pages;
	private String workid;
	private String scale;
	private String scaling;
	/**
	 * pagex, pagey, pagew and pageh are ints, while page_w, page_h and edit_w above are strings;
	 * the two groups are not linked here, so setting one leaves the other unchanged.
	 */
	private int pagex;
	private int pagey;
	private int pagew;
	private int pageh;
	/**
	 * Independent of id and workid; nothing here derives one from another, so a caller must set
	 * each one it needs.
	 */
	private String server_workid;
	private int productid;
	/**
	 * Stored beside price with no link between them; neither value is parsed or compared here.
	 */
	private String oprice;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getPagetotal() {
		return pagetotal;
	}
	public void setPagetotal(String pagetotal) {
		this.pagetotal = pagetotal;
	}
	public String getCover_paper() {
		return cover_paper;
	}
	public void setCover_paper(String cover_paper) {
		this.cover_paper = cover_paper;
	}
	public String getCover_standard() {
		return cover_standard;
	}
	public void setCover_standard(String cover_standard) {
		this.cover_standard = cover_standard;
	}
	public String getXiaoguo() {
		return xiaoguo;
	}
	public void setXiaoguo(String xiaoguo) {
		this.xiaoguo = xiaoguo;
	}
	public String getPage_paper() {
		return page_paper;
	}
	public void setPage_paper(String page_paper) {
		this.page_paper = page_paper;
	}
	public String getPage_standard() {
		return page_standard;
	}
	public void setPage_standard(String page_standard) {
		this.page_standard = page_standard;
	}
	public String getMark_standard() {
		return mark_standard;
	}
	public void setMark_standard(String mark_standard) {
		this.mark_standard = mark_standard;
	}
	public String getIs_promot() {
		return is_promot;
	}
	public void setIs_promot(String is_promot) {
		this.is_promot = is_promot;
	}
	public String getPromotion() {
		return promotion;
	}
	public void setPromotion(String promotion) {
		this.promotion = promotion;
	}
	public String getPromotion_price() {
		return promotion_price;
	}
	public void setPromotion_price(String promotion_price) {
		this.promotion_price = promotion_price;
	}
	public String getPage_w() {
		return page_w;
	}
	public void setPage_w(String page_w) {
		this.page_w = page_w;
	}
	public String getPage_h() {
		return page_h;
	}
	public void setPage_h(String page_h) {
		this.page_h = page_h;
	}
	public String getEdit_w() {
		return edit_w;
	}
	public void setEdit_w(String edit_w) {
		this.edit_w = edit_w;
	}
	public String getShipfee() {
		return shipfee;
	}
	public void setShipfee(String shipfee) {
		this.shipfee = shipfee;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getPicnum() {
		return picnum;
	}
	public void setPicnum(int picnum) {
		this.picnum = picnum;
	}
	public List<Page> getPages() {
		return pages;
	}
	public void setPages(List<Page> pages) {
		this.pages = pages;
	}
	public String getWorkid() {
		return workid;
	}
	public void setWorkid(String workid) {
		this.workid = workid;
	}
	public String getScale() {
		return scale;
	}
	public void setScale(String scale) {
		this.scale = scale;
	}
	public String getScaling() {
		return scaling;
	}
	public void setScaling(String scaling) {
		this.scaling = scaling;
	}
	public int getPagex() {
		return pagex;
	}
	public void setPagex(int pagex) {
		this.pagex = pagex;
	}
	public int getPagey() {
		return pagey;
	}
	public void setPagey(int pagey) {
		this.pagey = pagey;
	}
	public int getPagew() {
		return pagew;
	}
	public void setPagew(int pagew) {
		this.pagew = pagew;
	}
	public int getPageh() {
		return pageh;
	}
	public void setPageh(int pageh) {
		this.pageh = pageh;
	}
	public String getServer_workid() {
		return server_workid;
	}
	public void setServer_workid(String server_workid) {
		this.server_workid = server_workid;
	}
	public int getProductid() {
		return productid;
	}
	public void setProductid(int productid) {
		this.productid = productid;
	}
	public String getOprice() {
		return oprice;
	}
	public void setOprice(String oprice) {
		this.oprice = oprice;
	}


}
