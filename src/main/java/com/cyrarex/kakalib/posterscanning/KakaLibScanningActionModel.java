/*
 * One entry from a scanned card's actionList: position, timing fields, picture URIs, and the
 * action string split into type and content. The type codes are compared by the result activity.
 */
package com.cyrarex.kakalib.posterscanning;

import java.io.Serializable;
import java.util.ArrayList;

public final class KakaLibScanningActionModel implements Serializable {
	private static final long serialVersionUID = 8535793229077575110L;
	
	/**
	 * actionType holds the part of the action string before ActionProtocolSep.
	 */
	public interface ScanningActionType
	{
		public static final String VideoStream = "vid";
		public static final String TaobaoLink = "cin";
        public static final String WebLink = "web";
		public static final String Back = "back";
		public static final String Title = "tit";

        public static final String ActionProtocolSep = ":";
	}
	
	public int cycle = 0;
	public long delay = 0;
	public long time = 0;
	public int x;
	public int y;
	/*title color default:-1*/
	public int titleColor = -1;
	
	public ArrayList<String> picUriList = null;
	
	public String actionStr = null;
	/**
	 * Each parsed entry overwrites this default with a substring, or with null for strings of
	 * length 0 or 1.
	 */
	public String actionType = ScanningActionType.Back;
	public String actionContent;
}
