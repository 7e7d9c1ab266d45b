/*
 * Holds the list itself, not a copy, so callers that add to or sort getTraces() change this
 * result; the ArrayList type keeps the field's declared type Serializable.
 */
package com.cyrarex.kakalib.api.beans;

import com.cyrarex.kakalib.express.ExpressResult;

import java.util.ArrayList;

/**
 * Reply to an express lookup: the mail number's traces, in the order the server sent them.
 * The traces stay null when the reply has none.
 */
public class MailTraceWrapper extends BaseResult {

	private static final long serialVersionUID = 4247853546552807107L;
	private ArrayList<ExpressResult> traces;

	/**
	 * @return the traces
	 */
	public ArrayList<ExpressResult> getTraces() {
		return traces;
	}

	/**
	 * @param traces
	 *            the traces to set
	 */
	public void setTraces(ArrayList<ExpressResult> traces) {
		this.traces = traces;
	}
}
