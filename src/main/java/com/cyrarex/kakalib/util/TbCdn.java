/*
 * Appends a size suffix to image URLs, where the size is given as an index from CDN_ZT.
 */
package com.cyrarex.kakalib.util;

public class TbCdn {
	
	public static final String[] cdsSuffix = { 
		"_24x24",
		"_30x30", 
		"_32x32", 
		"_40x40", 
		"_60x60", 
		"_64x64", 
		"_70x70", 
		"_80x80", 
		"_100x100",
		"_110x110", 
		"_120x120", 
		"_128x128", 
		"_160x160", 
		"_170x170", 
		"_220x220",
		"_250x250", 
		"_300x300", 
		"_310x310", 
		"_430x430", 
		"_670x670", 
		"_60x30",
		"_80x40", 
		"_80x60", 
		"_81x65", 
		"_110x90", 
		"_620x10000" 
		};
	
	/**
	 * Returns null for null input, and returns the URL unchanged unless it contains "tbcdn" or
	 * "taobaocdn". Otherwise it appends the suffix and ".jpg": index 8 turns url into url +
	 * "_100x100.jpg". An index outside 0 to 25 throws ArrayIndexOutOfBoundsException.
	 */
	public static String appendingCdnType(String imageUrl,int cdnSize) {
	    if(imageUrl == null) {
	    	return null;
	    }
	    if(! imageUrl.contains("tbcdn") && ! imageUrl.contains("taobaocdn")) {
	        return imageUrl;
	    }
	    return String.format("%s%s%s", imageUrl,cdsSuffix[cdnSize],".jpg");
	}

}
