/*
 * Presents a barcode result as product fields (picture, title, offline price, lowest online price
 * and its title), filling each one lazily from the inherited card list. Any getter whose backing
 * string is empty calls parseCards, which walks every card and writes fields through the setters,
 * so later cards overwrite earlier ones. The price getters turn the stored strings into floats and
 * throw when they don't parse. hasAnyPrice folds both prices into one check.
 */
package com.cyrarex.kakalib.api.beans;

import android.text.TextUtils;

import com.cyrarex.kakalib.api.KakaProtocal.CardType;

import java.util.List;

public class ProductInfo extends BarcodeResult {

	private static final long serialVersionUID = -972301950771611348L;

	private String pic;
	
	private String title;
	private String offLinePrice;// 线下价
	private String onLinePrice;// 线上最低价
	private String onLineTitle;

	/**
	 * An empty or null picture triggers a full parse on every call until some card supplies a
	 * value, so a result without a product card re-parses each time.
	 */
	public String getPic() {
		if(TextUtils.isEmpty(pic))
			parseCards();
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTitle() {
		if(TextUtils.isEmpty(title))
			parseCards();
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean hasKeyWord(){
		return !TextUtils.isEmpty(getKeyword());
	}
	
	/**
	 * A failure from either price getter is caught and leaves that price at -1, so the answer is
	 * true only if some price parses to more than zero; for example, offline "0" with online "abc"
	 * gives false.
	 */
	public boolean hasAnyPrice(){
		boolean hasAnyPrice = false;
		float offPrice = -1;
		float onPrice = -1;
		try {
			offPrice = getOffLinePrice();
		} catch (Exception e) {
			e.printStackTrace();
		}	
		try {
			onPrice = getOnLinePrice();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(offPrice > 0 || onPrice > 0){
			hasAnyPrice = true;
		}
		return hasAnyPrice;
	}
	
	public float getOffLinePrice() throws Exception {
		if(TextUtils.isEmpty(offLinePrice))
			parseCards();
		float pr = -1.0f;
		try {
			// A parse failure is rethrown as a plain Exception with message NoOffLinePrice, which
			// hasAnyPrice catches.
			pr = Float.parseFloat(offLinePrice);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new Exception("NoOffLinePrice");
		}
		return pr;
	}

	public void setOffLinePrice(String offLinePrice) {
		this.offLinePrice = offLinePrice;
	}

	public float getOnLinePrice() throws Exception {
		if(TextUtils.isEmpty(onLinePrice))
			parseCards();
		float pr = -1.0f;
		try {
			pr = Float.parseFloat(onLinePrice);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new Exception("NoOnLinePrice");
		}
		return pr;
	}

	public void setOnLinePrice(String onLinePrice) {
		this.onLinePrice = onLinePrice;
	}
	
	public String getOnLineTitle() {
		if(TextUtils.isEmpty(onLineTitle))
			parseCards();
		return onLineTitle;
	}

	public void setOnLineTitle(String onLineTitle) {
		this.onLineTitle = onLineTitle;
	}

	/**
	 * Card numbers are mapped as 1 for product, 4 for offline price from the first auction if any,
	 * and 7 to 9 for the lowest online price. Non-numeric card numbers become 0 and are skipped.
	 * The casts assume those numbers always arrive as ProductCard or PriceCard.
	 */
	public void parseCards() {
		List<BaseCard> cardList = getCardList();
		if(cardList == null || cardList.size() <= 0) return;
		for (BaseCard baseCard : cardList) {
			int cardNo = 0;
			try {
				cardNo = Integer.parseInt(baseCard.getCardNo());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			switch(cardNo) {
			case CardType.PRODUCT_DETAIL:
				ProductCard productCard = (ProductCard) baseCard;
				setTitle(productCard.getTitle());
				setPic(productCard.getPic());
				break;
			case CardType.OFFLINE_PRICE:
				PriceCard priceCard = (PriceCard) baseCard;
				if(priceCard.getAuctionList() != null && priceCard.getAuctionList().size() > 0)
					setOffLinePrice(priceCard.getAuctionList().get(0).getPrice());
				break;
				
			case CardType.TMALL:
			case CardType.TAOBAO:
			case CardType.ELSEB2C:
				PriceCard onlinePriceCard = (PriceCard) baseCard;
				setLowest(onlinePriceCard.getAuctionList());
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Every auction flagged "1" overwrites the online price and title, so the last flagged auction
	 * in list order wins.
	 */
	private void setLowest(List<Auction> auctionList){
		if(auctionList == null || auctionList.size() <= 0) 
			return;
		for (Auction auction : auctionList) {
			if("1".equals(auction.getLowest())){
				setOnLinePrice(auction.getPrice());
				setOnLineTitle(auction.getTitle());
			}
		}
	}
}
