package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;

/**
 * Serializable item record. Every field is a string, including price and sales, so any numeric use
 * needs parsing by the caller.
 */
public class Auction implements Serializable {
	// serialize version id
	private static final long serialVersionUID = 4951101521964580916L;
	// item
	private String nid;
	private String title;
	private String seller;
	private String type;
	/**
	 * ProductInfo feeds this into Float.parseFloat for its offline and online prices. A value like
	 * "12.50" works, but "¥12.50" or null makes those getters throw.
	 */
	private String price;
	private String sales;
	private String link;
	private String wap;

	// GPS
	private String gps;

	// tmall
	private String tmallFlagship;

	/**
	 * Only the exact string is matched: ProductInfo compares with "1".equals. Values such as " 1",
	 * "true" or null never mark an item as lowest.
	 */
	private String lowest;// "1" marks the lowest price

	/**
	 * Kept verbatim; nothing in this class reads or checks it.
	 */
	private String engineSrc;

	private String rebate; // rebate for a item
	private String rebateUrl;

	private String quanTitle;// title for coupon Info
	private String quanSaving;// saving for a coupon Info
	private String quanId;

	private String source;
	private String sellerId;

	/**
	 * @return the nid
	 */
	public String getNid() {
		return nid;
	}

	/**
	 * @param nid
	 *            the nid to set
	 */
	public void setNid(String nid) {
		this.nid = nid;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the seller
	 */
	public String getSeller() {
		return seller;
	}

	/**
	 * @param seller
	 *            the seller to set
	 */
	public void setSeller(String seller) {
		this.seller = seller;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the price
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * @param price
	 *            the price to set
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * @return the sales
	 */
	public String getSales() {
		return sales;
	}

	/**
	 * @param sales
	 *            the sales to set
	 */
	public void setSales(String sales) {
		this.sales = sales;
	}

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}

	/**
	 * @param link
	 *            the link to set
	 */
	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * @return the wap
	 */
	public String getWap() {
		return wap;
	}

	/**
	 * @param wap
	 *            the wap to set
	 */
	public void setWap(String wap) {
		this.wap = wap;
	}

	/**
	 * @return the gps
	 */
	public String getGps() {
		return gps;
	}

	/**
	 * @param gps
	 *            the gps to set
	 */
	public void setGps(String gps) {
		this.gps = gps;
	}

	/**
	 * @return the tmallFlagship
	 */
	public String getTmallFlagship() {
		return tmallFlagship;
	}

	/**
	 * @param tmallFlagship
	 *            the tmallFlagship to set
	 */
	public void setTmallFlagship(String tmallFlagship) {
		this.tmallFlagship = tmallFlagship;
	}

	/**
	 * @return the lowest
	 */
	public String getLowest() {
		return lowest;
	}

	/**
	 * @param lowest
	 *            the lowest to set
	 */
	public void setLowest(String lowest) {
		this.lowest = lowest;
	}

	/**
	 * @return the engineSrc
	 */
	public String getEngineSrc() {
		return engineSrc;
	}

	/**
	 * @param engineSrc
	 *            the engineSrc to set
	 */
	public void setEngineSrc(String engineSrc) {
		this.engineSrc = engineSrc;
	}

	/**
	 * @return the rebate
	 */
	public String getRebate() {
		return rebate;
	}

	/**
	 * @param rebate
	 *            the rebate to set
	 */
	public void setRebate(String rebate) {
		this.rebate = rebate;
	}

	/**
	 * @return the rebateUrl
	 */
	public String getRebateUrl() {
		return rebateUrl;
	}

	/**
	 * @param rebateUrl
	 *            the rebateUrl to set
	 */
	public void setRebateUrl(String rebateUrl) {
		this.rebateUrl = rebateUrl;
	}

	/**
	 * @return the quanTitle
	 */
	public String getQuanTitle() {
		return quanTitle;
	}

	/**
	 * @param quanTitle
	 *            the quanTitle to set
	 */
	public void setQuanTitle(String quanTitle) {
		this.quanTitle = quanTitle;
	}

	/**
	 * @return the quanSaving
	 */
	public String getQuanSaving() {
		return quanSaving;
	}

	/**
	 * @param quanSaving
	 *            the quanSaving to set
	 */
	public void setQuanSaving(String quanSaving) {
		this.quanSaving = quanSaving;
	}

	/**
	 * @return the quanId
	 */
	public String getQuanId() {
		return quanId;
	}

	/**
	 * @param quanId
	 *            the quanId to set
	 */
	public void setQuanId(String quanId) {
		this.quanId = quanId;
	}

	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @param source
	 *            the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * @return the sellerId
	 */
	public String getSellerId() {
		return sellerId;
	}

	/**
	 * @param sellerId
	 *            the sellerId to set
	 */
	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

}
