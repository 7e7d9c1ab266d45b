/*
 * Adds no fields or methods; its own serialVersionUID keeps its serialized form separate from
 * DBarcodeResult's.
 */
package com.cyrarex.kakalib.api.beans;

/**
 * Reply to the QR code search for the Taobao client. It has the same fields as DBarcodeResult.
 */
public class TBDBarcodeResult extends DBarcodeResult {

	private static final long serialVersionUID = -2806490124905895107L;

}
