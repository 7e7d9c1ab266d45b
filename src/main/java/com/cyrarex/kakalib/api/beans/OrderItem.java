package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;

/**
 * One entry of an order: seq, nid, four snap fields and a link. All are plain strings. Sorting by
 * seq needs parsing, because as text "10" sorts before "2".
 */
public class OrderItem implements Serializable {
	/**
	 * Changing this id breaks reading instances serialized with the current one.
	 */
	private static final long serialVersionUID = -8532253346862310512L;
	// order item
	private String seq;
	private String nid;
	private String snap1;
	private String snap2;
	private String snap3;
	private String snap4;
	private String link;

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
	 * @return the seq
	 */
	public String getSeq() {
		return seq;
	}

	/**
	 * @param seq
	 *            the seq to set
	 */
	public void setSeq(String seq) {
		this.seq = seq;
	}

	/**
	 * @return the snap1
	 */
	public String getSnap1() {
		return snap1;
	}

	/**
	 * @param snap1
	 *            the snap1 to set
	 */
	public void setSnap1(String snap1) {
		this.snap1 = snap1;
	}

	/**
	 * @return the snap2
	 */
	public String getSnap2() {
		return snap2;
	}

	/**
	 * @param snap2
	 *            the snap2 to set
	 */
	public void setSnap2(String snap2) {
		this.snap2 = snap2;
	}

	/**
	 * @return the snap3
	 */
	public String getSnap3() {
		return snap3;
	}

	/**
	 * @param snap3
	 *            the snap3 to set
	 */
	public void setSnap3(String snap3) {
		this.snap3 = snap3;
	}

	/**
	 * @return the snap4
	 */
	public String getSnap4() {
		return snap4;
	}

	/**
	 * @param snap4
	 *            the snap4 to set
	 */
	public void setSnap4(String snap4) {
		this.snap4 = snap4;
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

}
