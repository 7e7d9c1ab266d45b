/*
 * Serializable bean kept in MailTraceWrapper's trace list; both fields are null when the reply
 * leaves them out, and the setters store text unchanged.
 */
package com.cyrarex.kakalib.express;

import java.io.Serializable;

/**
 * One trace of a parcel: when it happened and what happened, both as the text the server sent.
 */
public class ExpressResult implements Serializable {

	private static final long serialVersionUID = -6608157698139691500L;
	/**
	 * Kept as text, so sorting or comparing traces by time requires the caller to parse it.
	 */
	private String time;
	private String desc;

	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @param desc
	 *            the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
