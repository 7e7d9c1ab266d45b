/*
 * Holds the auction list as sent, not a copy; its order comes straight from the reply, and readers
 * must handle a null or empty list.
 */
package com.cyrarex.kakalib.api.beans;

import java.util.List;

/**
 * Price card (cardNo 4 offline, 7 to 9 online). ProductInfo reads the first auction's price for
 * cardNo 4 when the list has one, and the lowest marked auction for the others.
 */
public class PriceCard extends BaseCard {

	private static final long serialVersionUID = -7105893366313340284L;
	private List<Auction> auctionList;

	/**
	 * @return the auctionList
	 */
	public List<Auction> getAuctionList() {
		return auctionList;
	}

	/**
	 * @param auctionList
	 *            the auctionList to set
	 */
	public void setAuctionList(List<Auction> auctionList) {
		this.auctionList = auctionList;
	}
}
