/*
 * Changes the parent's network processer for product scans. Bar codes are looked up with
 * asyncSearchBarCode4Taobao, and a priced product opens KakaLibProductResultActivity instead of a
 * dialog. A QR URL accepted by isSafeUrl goes first to goTaobaoClientItemDetailActivity. Type
 * routing in handleDecodeResult, express lookups and the URL-check callback are inherited
 * unchanged. The barcode request stores the code on taobaoProductCallBack. That callback posts
 * success handling to the UI thread and handles failures directly, and the outcome is an error
 * message, a no-price dialog or the result page.
 */
package com.cyrarex.kakalib.business.resultprocesser;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.taobao.apirequest.ApiID;
import com.cyrarex.kakalib.util.common.NetWork;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.KakaLibProductResultActivity;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.cyrarex.kakalib.api.KakaLibCodeHttpRequestCallBack;
import com.cyrarex.kakalib.api.KakaLibMTopRequestException;
import com.cyrarex.kakalib.api.beans.TBBarcodeResult;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibCallTaoBaoClientUtil;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

/**
 * The parent's productCallBack and onProductMessage... methods are not on this class's barcode
 * path, because handleBarCodeDecodeResult is overridden to use taobaoProductCallBack.
 */
public class KakaLibDecodeResultOnlyTaobaoProductProcesser extends KakaLibDecodeResultAccessMtopProcesser {
    /**
     * Hides the parent's TAG. Methods declared here log with this tag, and inherited methods keep
     * logging with the parent's tag.
     */
    protected final static String TAG = "OnlyTaobaoProductProcesser";

    public KakaLibDecodeResultOnlyTaobaoProductProcesser(KakaLibScanController scanController, FragmentActivity fragmentActivity) {
        super(scanController, fragmentActivity);
    }

    /*
     * 处理Barcode解码的逻辑
     */
    @Override
    protected void handleBarCodeDecodeResult(DecodeResult decodeResult) {
        // As in the parent, with no network only the error dialog is shown and no request starts.
        if (!NetWork.isNetworkAvailable(getFragmentActivity())) {
            getBarCodeProductDialogHelper().showNetWorkErrorDialog(getFragmentActivity());
        } else {
            // 处理可转成 UPC 码
            if ((decodeResult.strCode.length() == 13 || decodeResult.strCode.length() == 8) && (0 == decodeResult.strCode.indexOf("0"))) {
                decodeResult.strCode = decodeResult.strCode.substring(1);
            }
            // Stored before the request so the callback can read it back with getBarCode(). A scan
            // made before the previous response arrives replaces it.
            taobaoProductCallBack.setBarCode(decodeResult.strCode);
            KakaLibLog.Logi(TAG, "prepare createKakaLibTextDialogFragment:");

            // The request dialog is shown with the returned ApiID. On a priced result, the
            // callback dismisses it before opening the result page.
            ApiID apiID = KaKaLibApiProcesser.asyncSearchBarCode4Taobao(getFragmentActivity(), decodeResult.type, decodeResult.strCode, taobaoProductCallBack);
            getBarCodeProductDialogHelper().showRequestDialog(getFragmentActivity(), apiID);
        }
    }

    /**
     * Callback for asyncSearchBarCode4Taobao. It is private, so only handleBarCodeDecodeResult in
     * this class uses it.
     */
    private KakaLibCodeHttpRequestCallBack<TBBarcodeResult> taobaoProductCallBack = new KakaLibCodeHttpRequestCallBack<TBBarcodeResult>() {
                                                                                       @Override
                                                                                       public void onHttpLoadingEnded(final TBBarcodeResult responseBody, String resultWrapper) {
                                                                                           // Checked before posting and again inside the
                                                                                           // Runnable, because destory() can clear the activity
                                                                                           // between the two.
                                                                                           if (getFragmentActivity() == null) {
                                                                                               return;
                                                                                           }
                                                                                           KakaLibLog.Logi(TAG, "asyncDataListener onDataArrive");
                                                                                           getFragmentActivity().runOnUiThread(new Runnable() {
                                                                                               @Override
                                                                                               public void run() {
                                                                                                   if (getFragmentActivity() == null) {
                                                                                                       return;
                                                                                                   }
                                                                                                   // An unsuccessful response shows the server error in
                                                                                                   // place of the request dialog.
                                                                                                   if (responseBody.isSuccess()) {
                                                                                                       KakaLibLog.Logi(TAG, "asyncDataListener onDataArrive success");
                                                                                                       // On success, a missing keyword shows the
                                                                                                       // kakalib_unknow_code message together with the
                                                                                                       // stored code. A keyword with some price opens the
                                                                                                       // result page. A keyword with no price shows the
                                                                                                       // no-price dialog, using the keyword and barcode
                                                                                                       // from the response.
                                                                                                       if (!responseBody.hasKeyWord()) {
                                                                                                           getBarCodeProductDialogHelper().showRequestProductMsgError(getFragmentActivity(),
                                                                                                                   getFragmentActivity().getString(KakaLibResourceUtil.getStringIdByName(getFragmentActivity(),
                                                                                                                           "kakalib_unknow_code", 2131165213)),
                                                                                                                   getBarCode());
                                                                                                       } else if (responseBody.hasAnyPrice()) {// 可以显示成功的页面了
                                                                                                           try {
                                                                                                               Intent intent = new Intent(getFragmentActivity(),
                                                                                                                       KakaLibProductResultActivity.class);
                                                                                                               // The whole result object travels as the extra.
                                                                                                               intent.putExtra(KakaLibProductResultActivity.KEY_OF_PRODUCT,
                                                                                                                       responseBody);
                                                                                                               // The request dialog is dismissed before the
                                                                                                               // activity check. The result page is started and the
                                                                                                               // preview restarted only while an activity is still
                                                                                                               // present.
                                                                                                               getBarCodeProductDialogHelper().dismissRequestDialog(getFragmentActivity());
                                                                                                               if (getFragmentActivity() != null) {
                                                                                                                   getFragmentActivity().startActivity(intent);
                                                                                                                   getScanController().restartPreviewMode();
                                                                                                               }
                                                                                                           } catch (Exception e) {
                                                                                                               // Any exception while building or starting the
                                                                                                               // intent is logged with a hint about declaring
                                                                                                               // KakaLibProductResultActivity in
                                                                                                               // AndroidManifest.xml. An example is the
                                                                                                               // ActivityNotFoundException thrown for an undeclared
                                                                                                               // activity. The exception is then rethrown as a
                                                                                                               // RuntimeException, which is not caught here.
                                                                                                               KakaLibLog
                                                                                                                       .Loge(
                                                                                                                               TAG,
                                                                                                                               "打开结果页面失败，请在AndroidManifest.xml加入"
                                                                                                                                       + "KakaLibProductResultActivity的配置"
                                                                                                                                       + e.getLocalizedMessage());
                                                                                                               throw new RuntimeException(e);
                                                                                                           }
                                                                                                       } else {// 此种状态为没有价格
                                                                                                           getBarCodeProductDialogHelper().showHasNoPriceDialog(
                                                                                                                   getFragmentActivity(), responseBody.getKeyword(), responseBody.getBarcode());
                                                                                                       }
                                                                                                   } else {
                                                                                                       getBarCodeProductDialogHelper().showRequestProductMsgError(getFragmentActivity(),
                                                                                                               getFragmentActivity().getString(KakaLibResourceUtil.getStringIdByName(getFragmentActivity(),
                                                                                                                       "kakalib_server_error", 2131165196)),
                                                                                                               getBarCode());
                                                                                                   }
                                                                                               }
                                                                                           });
                                                                                       }

                                                                                       @Override
                                                                                       public void onHttpLoadingFailed(Throwable throwable) {
                                                                                           // Unlike the success path, this runs without being
                                                                                           // posted to the UI thread. It stops once destory() has
                                                                                           // cleared the activity. Server errors show their
                                                                                           // own message, and other failures show
                                                                                           // kakalib_server_error.
                                                                                           if (getFragmentActivity() == null) {
                                                                                               return;
                                                                                           }
                                                                                           if (throwable instanceof KakaLibMTopRequestException) {
                                                                                               KakaLibMTopRequestException exp = (KakaLibMTopRequestException)throwable;
                                                                                               getBarCodeProductDialogHelper().showRequestProductMsgError(
                                                                                                       getFragmentActivity(), exp.getErrorInfo(), getBarCode());
                                                                                           } else {
                                                                                               getBarCodeProductDialogHelper()
                                                                                                       .showRequestProductMsgError(
                                                                                                               getFragmentActivity(),
                                                                                                               getFragmentActivity().getResources().getString(
                                                                                                                       KakaLibResourceUtil.getStringIdByName(getFragmentActivity(),
                                                                                                                               "kakalib_server_error",
                                                                                                                               2131165196)), getBarCode());
                                                                                           }
                                                                                       }
                                                                                   };

    /*
     * 处理二维码解码后的内容
     */
    @Override
    protected void handleQRCodeDecodeResult(DecodeResult decodeResult) {
        // Same shape as the parent, except that an accepted URL is first offered to
        // goTaobaoClientItemDetailActivity instead of the browser.
        KakaLibLog.Logi(TAG, "result.type == CodeType.QR");

        String qrStr = decodeResult.strCode;
        if (KaKaLibUtils.isHttpUrl(qrStr)) {
            if (KaKaLibUtils.isSafeUrl(qrStr, getFragmentActivity())) {
                // The preview restarts whether or not this opened anything. When it returns true,
                // the method stops here.
                boolean isShown = KakaLibCallTaoBaoClientUtil.goTaobaoClientItemDetailActivity(getFragmentActivity(), qrStr);
                getScanController().restartPreviewMode();
                if (isShown) {
                    return;
                }
            }
            // Reached for any URL that isSafeUrl rejects, and also for an accepted URL that
            // goTaobaoClientItemDetailActivity did not show. In both cases the async check runs,
            // and the inherited qrHttpRequestCallBack later updates the URL dialog.
            ApiID apiId = KaKaLibApiProcesser.asyncCheckUrlIsSafe(getFragmentActivity(), qrStr, qrHttpRequestCallBack);
            barCodeProductDialogHelper.showQRUrlDialog(getFragmentActivity(), apiId, qrStr);
        } else {
            // Content that is not a URL is shown as plain text, as in the parent.
            barCodeProductDialogHelper.showQRText(getFragmentActivity(), decodeResult);
        }

    }
}
