/*
 * Serializable model passed to the result page through an intent extra. The JSON constructor flags
 * the model for parsing, and parsing fills cardNumber, imgId, title and actionList, then clears
 * json.
 */
package com.cyrarex.kakalib.posterscanning;

import java.io.Serializable;
import java.util.ArrayList;

public final class KakaLibScanningModel implements Serializable {
	private static final long serialVersionUID = -7797752944406315067L;
	
	public interface ScanningType {
		public static final int Default = 0;
		public static final int MagzinePage = 1;
		public static final int MoviePoster = 2;
		public static final int TaobaoWorld = 10;
		
	}

	public String json;
	public ArrayList<KakaLibScanningActionModel> actionList;
	public boolean shouldUnzipFromJson = false;

	public int cardNumber;
	public String title;
	public String imgId;
	
	/**
	 * Marks the model for parsing by the result page.
	 */
	public KakaLibScanningModel(String json){
		this.shouldUnzipFromJson = true;
		this.json = json;
	}

	/**
	 * Unflagged. The result page uses actionList directly only when json is non-null; with a null
	 * json it returns false.
	 */
	public KakaLibScanningModel(){
	}
}
