/*
 * Static factories that pair each concrete decode flow with a fixed name constant and the caller's
 * scan controller. Each factory then attaches the result processor through its setter after
 * construction. A returned flow's getFlowName yields the constant's string value, so callers can
 * use these names to tell flows apart.
 */
package com.cyrarex.kakalib.business.decodeflow;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibAbsDecodeResultProcesser;

public class KakaLibDecodeFlowBuilder {
	// about preview decode flow
	public static final String FLOW_NAME_PREVIEW_DECODE_QR_AND_BARCODE = "FLOW_NAME_PREVIEW_DECODE_QR_AND_BARCODE";
	public static final String FLOW_NAME_PREVIEW_DECODE_QR_ONLY = "FLOW_NAME_PREVIEW_DECODE_QR_ONLY";
	public static final String FLOW_NAME_PREVIEW_DECODE_EXPRESS_ONLY = "FLOW_NAME_PREVIEW_DECODE_EXPRESS_ONLY";
	public static final String FLOW_NAME_PREVIEW_DECODE_BARCODE_ONLY = "FLOW_NAME_PREVIEW_DECODE_BARCODE_ONLY";
	/**
	 * The string value differs from the constant's name, so code that compares flow names must use
	 * the constant, not its spelling.
	 */
	public static final String FLOW_NAME_PREVIEW_DECODE_LOGO = "FLOW_NAME_ABOUT_PREVIEW_DECODE_LOGO";
	
	// about image from album decode flow
	public static final String FLOW_NAME_QR_CODE_FROM_ALBUM = "FLOW_NAME_ABOUT_QR_CODE_FROM_ALBUM";

	/**
	 * Builds a flow that decodes every code type in the default square crop of a preview frame.
	 */
	public static KakaLibAbsDecodeFlow buildDecodeQRAndBarCodeFlow(
			KakaLibScanController scanController,
			KakaLibAbsDecodeResultProcesser decodeResultProcesser) {
		KakaLibAbsDecodeFlow decodeQRAndBarCodeFlow = new KakaLibQRAndBarCodeDecodeFlow(
				FLOW_NAME_PREVIEW_DECODE_QR_AND_BARCODE, scanController);
		decodeQRAndBarCodeFlow.setDecodeResultProcesser(decodeResultProcesser);
		return decodeQRAndBarCodeFlow;
	}
	
	/**
	 * Returns the QR-only flow typed as the abstract base, so callers see only decode and the
	 * accessors.
	 */
	public static KakaLibAbsDecodeFlow buildDecodeQROnlyFlow(
			KakaLibScanController scanController,
			KakaLibAbsDecodeResultProcesser decodeResultProcesser) {
		KakaLibAbsDecodeFlow decodeQROnlyFlow = new KakaLibDecodeQROnlyFlow(
				FLOW_NAME_PREVIEW_DECODE_QR_ONLY, scanController);
		decodeQROnlyFlow.setDecodeResultProcesser(decodeResultProcesser);
		return decodeQROnlyFlow;
	}
	
	public static KakaLibAbsDecodeFlow buildDecodeExpressOnlyFlow(
			KakaLibScanController scanController,
			KakaLibAbsDecodeResultProcesser decodeResultProcesser) {
		KakaLibAbsDecodeFlow decodeExpressOnlyFlow = new KakaLibDecodeExpressOnlyFlow(
				FLOW_NAME_PREVIEW_DECODE_EXPRESS_ONLY, scanController);
		decodeExpressOnlyFlow.setDecodeResultProcesser(decodeResultProcesser);
		return decodeExpressOnlyFlow;
	}

	public static KakaLibAbsDecodeFlow buildBarCodeDecodeFlow(
			KakaLibScanController scanController,
			KakaLibAbsDecodeResultProcesser decodeResultProcesser) {
		KakaLibAbsDecodeFlow decodeBarcodeOnlyFlow = new KakaLibDecodeBarcodeOnlyFlow(
				FLOW_NAME_PREVIEW_DECODE_BARCODE_ONLY, scanController);
		decodeBarcodeOnlyFlow.setDecodeResultProcesser(decodeResultProcesser);
		return decodeBarcodeOnlyFlow;
	}

	/**
	 * Declared with the concrete album type. That flow reads the wrapper's image path or bitmap
	 * rather than its raw bytes.
	 */
	public static KakaLibQRCodeFromAlbumDecodeFlow buildQRCodeFromAlbumDecodeFlow(
			KakaLibScanController scanController,
			KakaLibAbsDecodeResultProcesser decodeResultProcesser) {
		KakaLibQRCodeFromAlbumDecodeFlow decodeQRCodeFromAlbumDecodeFlow = new KakaLibQRCodeFromAlbumDecodeFlow(FLOW_NAME_QR_CODE_FROM_ALBUM,
				scanController);
		decodeQRCodeFromAlbumDecodeFlow
				.setDecodeResultProcesser(decodeResultProcesser);
		return decodeQRCodeFromAlbumDecodeFlow;
	}
	
	/**
	 * The logo flow also keeps the screen resolution and the view whose on-screen bounds become
	 * the scan box. It also keeps a fallback box, used when that view is null. The result
	 * processor set here is required, because the logo flow asks it for the activity before
	 * sending its request.
	 */
	public static KakaLibScanLogoFlow buildScanLogoFlow(
			Point resolution,
			KakaLibScanController scanController,View logoScanView, Rect scanBox,
			KakaLibAbsDecodeResultProcesser decodeResultProcesser) {
		KakaLibScanLogoFlow flow = new KakaLibScanLogoFlow(
			resolution,logoScanView,scanBox,FLOW_NAME_PREVIEW_DECODE_LOGO, scanController);
		flow.setDecodeResultProcesser(decodeResultProcesser);
		return flow;
	}
}
