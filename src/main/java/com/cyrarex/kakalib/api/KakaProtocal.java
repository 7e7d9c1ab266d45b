/*
 * Holds the numeric cardNo values that BaseCardDeserializer switches on to choose a card bean
 * class.
 */
package com.cyrarex.kakalib.api;

public class KakaProtocal {
	
	/**
	 * 卡片条目具体类型标识
	 */
	public interface CardType{
		public static final int PRODUCT_DETAIL=1;//商品详情
		public static final int COMMENT=2;//评论
		@Deprecated
		public static final int ONLINE_PRICE=3;//电商价格
		public static final int OFFLINE_PRICE=4;//线下价格
		public static final int PROPS=6;//属性
		public static final int TAOBAO=8;//淘宝
		public static final int ELSEB2C=9;//其他B2C商城
		public static final int TMALL=7;//天猫
		public static final int TAO_GOODS=11;//淘宝商品列表
		@Deprecated
		public static final int TAO_SHOP=12;//淘宝店铺
		@Deprecated
		public static final int TEXT=12; //纯文本?
		/**
		 * OTHER has no case in the deserializer switch, so -1 falls to the default and becomes a
		 * plain BaseCard.
		 */
		public static final int OTHER = -1; //其他(可能是我们没有实现)
		public static final int EXTEND = 41; //扩展卡片
	}

}
