/*
 * Shows the dialogs of a product-lookup scan: a loading dialog while a request runs, then network
 * errors, express results, a URL result with later status updates, product information, server
 * errors, products with no price and a will-update notice. All of them use the tag
 * REQUEST_PRODUCT, so each new dialog replaces the previous one and dismissRequestDialog removes
 * whichever is showing. Closing a dialog restarts the camera preview through the scan controller,
 * and cancelling the loading or URL dialog also cancels the pending ApiRequestMgr connection.
 */
package com.cyrarex.kakalib.util.dialoghelper;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.imagebinder.ImagePoolBinder;
import android.view.View;

import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.api.beans.DBarcodeInfoResult;
import com.cyrarex.kakalib.api.beans.ProductInfo;
import com.cyrarex.kakalib.express.ExpressResult;
import com.cyrarex.kakalib.util.KakaLibCallTaoBaoClientUtil;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;
import com.cyrarex.kakalib.views.ExpressDialogFragment;
import com.cyrarex.kakalib.views.IKaDialogCallback;
import com.cyrarex.kakalib.views.KakaLibLoadingDialogFragment;
import com.cyrarex.kakalib.views.KakaLibProductDialogFragment;
import com.cyrarex.kakalib.views.KakaLibProductNotInServerErrorDialogFragment;
import com.cyrarex.kakalib.views.KakaLibQRUrlDialogFragment;
import com.cyrarex.kakalib.views.KakaLibServerErrorDialogFragment;
import com.cyrarex.kakalib.views.KakaLibTextDialogFragment;
import com.cyrarex.kakalib.views.UgcWillUpdateDialog;

import java.util.ArrayList;

public class KakaLibBarCodeProductDialogHelper extends KakaLibBarCodeDialogHelper {

    /**
     * One tag for every dialog of the lookup flow, so at most one of them is on screen at a time.
     */
    private static final String REQUEST_PRODUCT = "REQUEST_PRODUCT";

    /**
     * Kept so updateStatusUrlResult can push a later status into the URL dialog; each
     * showQRUrlDialog replaces it and nothing here clears it.
     */
    private KakaLibQRUrlDialogFragment qrUrlMsgDialogFragment;

    public KakaLibBarCodeProductDialogHelper(KakaLibScanController scanController) {
        super(scanController);
    }

    public void showNetWorkErrorDialog(FragmentActivity context) {

        KakaLibTextDialogFragment kakaLibTextDialogFragment = KakaLibTextDialogFragment.newInstance(context.getString(KakaLibResourceUtil.getStringIdByName(context, "kakalib_network_error", 2131165211)));
        kakaLibTextDialogFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying after a network error resumes scanning by restarting the preview and
                // requesting one frame.
                restartPreviewModeAndRequestOneFrame();
            }
        });
        showDialogFragment(context, kakaLibTextDialogFragment, REQUEST_PRODUCT);
    }

    public void showExpressDialog(final FragmentActivity context, String expressCode, ArrayList<ExpressResult> expresses, int ret) {

        // expressCode, the express list and ret are handed to the fragment unchanged.
        ExpressDialogFragment expressDialog = ExpressDialogFragment.newInstance(expressCode, expresses, ret);
        expressDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartPreviewModeAndRequestOneFrame();
            }
        });
        showDialogFragment(context, expressDialog, REQUEST_PRODUCT);
    }

    /**
     * The click listener and the cancel callback both cancel the connection for apiID and resume
     * scanning; onDismiss does nothing, so when the dialog goes away through dismissRequestDialog
     * the camera stays stopped until a later dialog or the caller restarts it.
     */
    public void showRequestDialog(FragmentActivity context, final ApiID apiID) {

        KakaLibLoadingDialogFragment loadingDialogFragment = KakaLibLoadingDialogFragment.newInstance();
        loadingDialogFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiRequestMgr.getInstance().cancelConnect(apiID);
                restartPreviewModeAndRequestOneFrame();
            }
        });
        showDialogFragment(context, loadingDialogFragment, REQUEST_PRODUCT, new IKaDialogCallback() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onCancel() {
                ApiRequestMgr.getInstance().cancelConnect(apiID);
                restartPreviewModeAndRequestOneFrame();
            }
        });
    }

    public void dismissRequestDialog(FragmentActivity context) {

        // Removes whatever fragment currently holds REQUEST_PRODUCT, not only the loading dialog.
        dismissDialog(context, REQUEST_PRODUCT);
    }

    /**
     * Dismissing restarts the preview without requesting a frame, while cancelling also cancels
     * apiID when it is non-null and then requests one frame; apiID may be null here.
     */
    public void showQRUrlDialog(final FragmentActivity context, final ApiID apiID, String url) {

        qrUrlMsgDialogFragment = KakaLibQRUrlDialogFragment.newInstance(url);
        showDialogFragment(context, qrUrlMsgDialogFragment, REQUEST_PRODUCT, new IKaDialogCallback() {
            @Override
            public void onDismiss() {

                restartPreviewMode();
            }

            @Override
            public void onCancel() {
                if (apiID != null) {

                    ApiRequestMgr.getInstance().cancelConnect(apiID);
                }
                restartPreviewModeAndRequestOneFrame();
            }
        });
    }

    /**
     * Does nothing if no URL dialog has been created yet. The update is posted to the UI thread
     * because results may arrive on another thread, and may arrive before the dialog is shown: the
     * dialog is looked up, and its pending show run, on the UI thread.
     */
    public void updateStatusUrlResult(final FragmentActivity context, final DBarcodeInfoResult dBarcodeSafeResult) {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                context.getSupportFragmentManager().executePendingTransactions();
                if (qrUrlMsgDialogFragment != null) {
                    qrUrlMsgDialogFragment.updateStatusUrlResult(dBarcodeSafeResult);
                }
            }
        });
    }

    public void showProductMsgDialog(final FragmentActivity context, final ProductInfo productInfo, final String jsonString) {

        // A fresh ImagePoolBinder per product dialog, built from the application context cast to
        // Application, so that context must be an Application instance; it is set to show progress
        // while images load.
        ImagePoolBinder imageBinder = new ImagePoolBinder(getClass().getName(), (Application)context.getApplicationContext(), 1, 0);
        imageBinder.showProgress(true);
        KakaLibProductDialogFragment productDialogFragment = KakaLibProductDialogFragment.newInstance(productInfo, jsonString);

        productDialogFragment.setImageBinder(imageBinder);
        // The click only records a tracking event and does not restart the preview; scanning
        // resumes through the default dismiss and cancel callbacks.
        productDialogFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserTrackHelper.getUserTrackWrapper().onButtonClick("huoyansdk_main", "huoyansdk_barcode_nobarcode_search");
            }
        });
        showDialogFragment(context, productDialogFragment, REQUEST_PRODUCT);
    }

    /**
     * 条形码识别，服务端返回错误信息
     */
    public void showRequestProductMsgError(FragmentActivity context, String msg, String code) {

        // Shows msg and code with the default callbacks.
        KakaLibServerErrorDialogFragment dialogFragment = KakaLibServerErrorDialogFragment.newInstance(msg, code);
        showDialogFragment(context, dialogFragment, REQUEST_PRODUCT);
    }

    // "没有无价格商品"
    public void showHasNoPriceDialog(final FragmentActivity context, final String keyWord, String code) {

        KakaLibProductNotInServerErrorDialogFragment hasNoPriceAboutProductDialogFragment = KakaLibProductNotInServerErrorDialogFragment.newInstance(keyWord, code);
        hasNoPriceAboutProductDialogFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UserTrackHelper.getUserTrackWrapper().onButtonClick("huoyansdk_main", "huoyansdk_barcode_nosearch_search");
                // If the Taobao client could not open the search list, the preview is restarted
                // here so the camera does not stay stopped behind the closed dialog.
                boolean opened = KakaLibCallTaoBaoClientUtil.goTaobaoClientSearchListActivity(context, keyWord);
                if (!opened) {
                    restartPreviewModeAndRequestOneFrame();
                }
            }
        });
        showDialogFragment(context, hasNoPriceAboutProductDialogFragment, REQUEST_PRODUCT);
    }


    public void showWillUpdateDialog(final FragmentActivity context, String code) {

        UgcWillUpdateDialog willUpdateDialog = UgcWillUpdateDialog.newInstance(code);
        willUpdateDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking resumes scanning by restarting the preview and requesting one frame.
                restartPreviewModeAndRequestOneFrame();
            }
        });
        showDialogFragment(context, willUpdateDialog, REQUEST_PRODUCT);
    }
}
