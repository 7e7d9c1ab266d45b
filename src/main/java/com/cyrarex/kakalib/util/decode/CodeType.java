/*
 * Constants for scanning: scan categories BAR, QR and Express numbered 0 to 2, and one-bit flags
 * for barcode formats that add up into masks such as ONED and ALLCODE.
 */
package com.cyrarex.kakalib.util.decode;

public interface CodeType
{
	public final static int BAR = 0;
	public final static int QR = 1;
	public final static int Express = 2;

	/**
	 * The format flags are a separate set from the categories above; EAN13 equals QR (1) without
	 * meaning the same thing.
	 */
	public final static int EAN13 = 1;
	public final static int EAN8 = 1 << 1;
	public final static int UPCA = 1 << 2;
	public final static int UPCE = 1 << 3;
	public final static int CODE39 = 1 << 4;
	public final static int CODE128 = 1 << 5;
	public final static int ITF = 1 << 6;

	/**
	 * Index i holds the name of flag 1 << i for i from 0 to 5, so strTypes[4] is "CODE39" for 16;
	 * ITF (64) has no entry.
	 */
	public final static String[] strTypes = { "EAN13", "EAN8", "UPCA",
			"UPCE", "CODE39", "CODE128" };

	/**
	 * Each flag is a distinct bit, so these sums equal bitwise OR: FASTMAIL is 16 + 32 = 48 and
	 * ONED is 1 + 2 + 4 + 8 + 16 + 32 + 64 = 127.
	 */
	public final static int FASTMAIL = CODE39 + CODE128;
	public final static int ONED = EAN13 + EAN8 + UPCA + UPCE + CODE39
			+ CODE128 + ITF;
	/**
	 * QRCODE is bit 9 (512), so ALLCODE is 127 + 512 = 639.
	 */
	public final static int QRCODE = 1 << 9;
	public final static int ALLCODE = ONED + QRCODE;
}
