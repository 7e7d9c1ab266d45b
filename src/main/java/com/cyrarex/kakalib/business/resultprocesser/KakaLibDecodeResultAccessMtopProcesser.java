/*
 * Routes each decoded code by its type to a handler that uses the network. Bar codes are looked up
 * as products, express numbers as mail traces, and QR content is opened, sent for a URL check, or
 * shown as text. Each lookup first checks the network, stores the code on a shared callback,
 * starts an async request through KaKaLibApiProcesser and shows a request dialog with the returned
 * ApiID. When a response arrives, the callback passes it to the matching on...Request... method,
 * which uses KakaLibBarCodeProductDialogHelper to show the outcome. These response handlers return
 * early once destory() has cleared the activity.
 */
package com.cyrarex.kakalib.business.resultprocesser;

import android.support.v4.app.FragmentActivity;
import android.taobao.apirequest.ApiID;
import com.cyrarex.kakalib.util.common.NetWork;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.cyrarex.kakalib.api.KakaLibCodeHttpRequestCallBack;
import com.cyrarex.kakalib.api.KakaLibMTopRequestException;
import com.cyrarex.kakalib.api.beans.DBarcodeInfoResult;
import com.cyrarex.kakalib.api.beans.MailTraceWrapper;
import com.cyrarex.kakalib.api.beans.ProductInfo;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.express.ExpressResult;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.decode.CodeType;
import com.cyrarex.kakalib.util.dialoghelper.KakaLibBarCodeProductDialogHelper;

import java.util.ArrayList;

/**
 * Extends the default processer, but replaces its text-only handleDecodeResult completely.
 * decodeFailed is inherited and returns false.
 */
public class KakaLibDecodeResultAccessMtopProcesser extends KakaLibDecodeResultDefaultProcesser {
    protected final static String                                        TAG                    = "AccessMtopProcesser";

    /**
     * Created in the constructor from the same scan controller. Every dialog in this class and in
     * KakaLibDecodeResultOnlyTaobaoProductProcesser goes through it, and the setter lets a caller
     * replace it.
     */
    protected KakaLibBarCodeProductDialogHelper         barCodeProductDialogHelper;

    public KakaLibDecodeResultAccessMtopProcesser(KakaLibScanController scanController, FragmentActivity fragmentActivity) {
        super(scanController, fragmentActivity);
        barCodeProductDialogHelper = new KakaLibBarCodeProductDialogHelper(scanController);
    }

    /**
     * @return the barCodeProductDialogHelper
     */
    public KakaLibBarCodeProductDialogHelper getBarCodeProductDialogHelper() {
        return barCodeProductDialogHelper;
    }

    /**
     * @param barCodeProductDialogHelper
     *            the barCodeProductDialogHelper to set
     */
    public void setBarCodeProductDialogHelper(KakaLibBarCodeProductDialogHelper barCodeProductDialogHelper) {
        this.barCodeProductDialogHelper = barCodeProductDialogHelper;
    }

    @Override
    public <T> boolean handleDecodeResult(T result, KakaLibImageWrapper wrapper) {
        // A null result returns at once and leaves the preview as it is. A non-DecodeResult object
        // is handled differently below: it makes the controller restart the preview and request
        // one frame.
        if (result == null) {
            return false;
        }

        if (!(result instanceof DecodeResult)) {
            getScanController().restartPreviewModeAndRequestOneFrame();
            return false;
        }
        DecodeResult decodeResult = (DecodeResult) result;
        // Each known type starts a handler whose outcome comes later through a dialog or a
        // callback. Only an unknown type restarts the preview here, and every branch returns
        // false, so no result is treated as terminal.
        switch (decodeResult.type) {
            case CodeType.BAR:// 如果是条形码
                handleBarCodeDecodeResult(decodeResult);
                break;
            case CodeType.QR:// 如果是二维码
                handleQRCodeDecodeResult(decodeResult);
                break;
            case CodeType.Express:// 如果是快递单号
                handleExpressResult(decodeResult);
                break;
            default:// 不认识的格式
                getScanController().restartPreviewModeAndRequestOneFrame();
                break;
        }
        return false;
    }

    /**
     * 处理快递解析逻辑
     */
    protected void handleExpressResult(DecodeResult decodeResult) {
        // With no network, the error dialog is shown and no request is made.
        if (!NetWork.isNetworkAvailable(getFragmentActivity())) {
            barCodeProductDialogHelper.showNetWorkErrorDialog(getFragmentActivity());
        } else {
            String barcode = decodeResult.strCode;
            // The code is stored on the shared callback before the request starts, because the
            // callback reads it back with getBarCode() when the response arrives. A later scan
            // overwrites it.
            expressHttpRequestCallBack.setBarCode(barcode);
            ApiID apiID = KaKaLibApiProcesser.asyncSearchExpress(getFragmentActivity(), barcode, expressHttpRequestCallBack);
            barCodeProductDialogHelper.showRequestDialog(getFragmentActivity(), apiID);
        }
    }

    /**
     * 处理二维码解码后的内容
     */
    protected void handleQRCodeDecodeResult(DecodeResult decodeResult) {
        KakaLibLog.Logi(TAG, "result.type == CodeType.QR");

        String qrStr = decodeResult.strCode;

        // When isSafeUrl returns true, the URL opens in the browser right away and the preview
        // restarts. Any other URL is sent for an async check, and the URL dialog stays up until
        // qrHttpRequestCallBack passes the check result to updateStatusUrlResult. Content that is
        // not a URL is shown as plain text.
        if (KaKaLibUtils.isHttpUrl(qrStr)) {//如果是 URL 走 URL 处理逻辑
            if (KaKaLibUtils.isSafeUrl(qrStr, getFragmentActivity())) {
                KaKaLibUtils.openAnUrlByBrowser(getFragmentActivity(), qrStr);
                getScanController().restartPreviewMode();
            } else {
                ApiID apiId = KaKaLibApiProcesser.asyncCheckUrlIsSafe(getFragmentActivity(), qrStr, qrHttpRequestCallBack);
                barCodeProductDialogHelper.showQRUrlDialog(getFragmentActivity(), apiId, qrStr);
            }
        } else {
            barCodeProductDialogHelper.showQRText(getFragmentActivity(), decodeResult);
        }
    }

    /**
     * 处理 Barcode 解码逻辑
     */
    protected void handleBarCodeDecodeResult(DecodeResult decodeResult) {
        // This is the same network gate as the express path: without a network there is only the
        // error dialog and no lookup.
        if (!NetWork.isNetworkAvailable(getFragmentActivity())) {
            barCodeProductDialogHelper.showNetWorkErrorDialog(getFragmentActivity());
        } else {
            // 处理可转成 UPC 码
            if ((decodeResult.strCode.length() == 13 || decodeResult.strCode.length() == 8) && (0 == decodeResult.strCode.indexOf("0"))) {
                decodeResult.strCode = decodeResult.strCode.substring(1);
            }
            productCallBack.setBarCode(decodeResult.strCode);
            KakaLibLog.Logi(TAG, "prepare createKakaLibTextDialogFragment:");

            // The request carries the decoded type together with the code, which may have been
            // shortened.
            ApiID apiID = KaKaLibApiProcesser.asyncSearchBarCode(getFragmentActivity(), decodeResult.type, decodeResult.strCode, productCallBack);
            barCodeProductDialogHelper.showRequestDialog(getFragmentActivity(), apiID);
        }
    }

    /**
     * 快递结果请求成功的回调
     */
    protected void onMailTraceRequestSuccess(final MailTraceWrapper result, final String barCode) {
        // Also reached when an express request fails, with a null result. In that case the express
        // dialog is still asked to show, with a null trace list.
        if (getFragmentActivity() == null) {
            return;
        }
        KakaLibLog.Logi(TAG, "KakaLibAsyncExpressListener onDataArrive");
        getFragmentActivity().runOnUiThread(new Runnable() {
            public void run() {
                ArrayList<ExpressResult> traceList = null;
                if (result != null) {
                    traceList = result.getTraces();
                }
                // The helper gets the scanned code, not a value from the response. traceList stays
                // null whenever result is null.
                barCodeProductDialogHelper.showExpressDialog(getFragmentActivity(), barCode, traceList, 1);
            }
        });
    }

    /**
     * 商品详情请求成功的回调
     */
    protected void onProductMessageRequestSuccess(final ProductInfo productInfo, final String resultWrapper, final String barCode) {
        if (getFragmentActivity() == null) {
            return;
        }
        // Dialog work runs inside this Runnable on the UI thread.
        getFragmentActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The activity is checked again here because destory() may clear it after the
                // Runnable was posted and before it runs.
                if (getFragmentActivity() == null) {
                    return;
                }
                KakaLibLog.Logi(TAG, "asyncDataListener onDataArrive success");
                // A result code that fails to parse stays -1 and falls to default, which shows
                // nothing. A null product counts as 0, so its check below shows the error.
                int resultCode = -1;
                try {
                    resultCode = productInfo == null ? 0 : Integer.parseInt(productInfo.getResultCode());
                } catch (Exception e) {
                }
                // Code 2 shows the will-update dialog. Code 0 goes through the checks below in
                // order: null product, then no keyword, then no price, and only after those the
                // product dialog. Any other code, for example 1, shows nothing.
                switch (resultCode) {
                    case 2:
                        barCodeProductDialogHelper.showWillUpdateDialog(getFragmentActivity(), barCode);
                        break;
                    case 0:
                        if (productInfo == null) {
                            KakaLibLog.Loge(TAG, "decodeResult 竟然空了？");
                            barCodeProductDialogHelper.showNetWorkErrorDialog(getFragmentActivity());
                        } else if (!productInfo.hasKeyWord()) {
                            // Shows the kakalib_unknow_code string together with the scanned code.
                            barCodeProductDialogHelper.showRequestProductMsgError(getFragmentActivity(), getFragmentActivity()
                                    .getString(KakaLibResourceUtil.getStringIdByName(getFragmentActivity(), "kakalib_unknow_code", 2131165213)),
                                                                                  barCode);
                        } else if (productInfo.hasAnyPrice() == false) {// 此种状态为没有价格
                            // The keyword and barcode come from the product, not from the barCode
                            // argument.
                            barCodeProductDialogHelper.showHasNoPriceDialog(getFragmentActivity(), productInfo.getKeyword(), productInfo.getBarcode());
                        } else {// 可以显示成功的窗口了
                            // This is the only place in this class where the raw resultWrapper
                            // string reaches a dialog.
                            barCodeProductDialogHelper.showProductMsgDialog(getFragmentActivity(), productInfo, resultWrapper);
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * 商品详情请求失败的回调
     */
    protected void onProductMessageRequestFailed(Throwable throwable, final String barCode) {

        // Returns quietly once destory() has cleared the activity. Server errors carry their own
        // message. Every other failure shows the kakalib_server_error string.
        if (getFragmentActivity() == null) {
            return;
        }
        if (throwable instanceof KakaLibMTopRequestException) {
            KakaLibMTopRequestException exp = (KakaLibMTopRequestException) throwable;
            barCodeProductDialogHelper.showRequestProductMsgError(getFragmentActivity(), exp.getErrorInfo(), barCode);
        } else {
            barCodeProductDialogHelper.showRequestProductMsgError(getFragmentActivity(), getFragmentActivity().getResources().getString(
                    KakaLibResourceUtil.getStringIdByName(getFragmentActivity(), "kakalib_server_error", 2131165196)), barCode);
        }
    }

    /**
     * Callback for express lookups. A failed request is handled like a success with a null body,
     * so the express dialog still opens. The field is private, so subclasses cannot replace it.
     */
    private KakaLibCodeHttpRequestCallBack<MailTraceWrapper> expressHttpRequestCallBack = new KakaLibCodeHttpRequestCallBack<MailTraceWrapper>() {

        @Override
        public void onHttpLoadingEnded(MailTraceWrapper responseBody, String resultWrapper) {
            KakaLibLog.Logd(TAG, "result" + responseBody.toString());
            onMailTraceRequestSuccess(responseBody, getBarCode());
        }

        @Override
        public void onHttpLoadingFailed(Throwable throwable) {
            onMailTraceRequestSuccess(null, getBarCode());
        }
    };

    /**
     * Protected, unlike the other two callbacks, so KakaLibDecodeResultOnlyTaobaoProductProcesser
     * reuses it for its own URL checks. It passes the check result to updateStatusUrlResult, which
     * updates the dialog opened by showQRUrlDialog.
     */
    protected KakaLibCodeHttpRequestCallBack<DBarcodeInfoResult> qrHttpRequestCallBack = new KakaLibCodeHttpRequestCallBack<DBarcodeInfoResult>() {

        @Override
        public void onHttpLoadingEnded(DBarcodeInfoResult responseBody, String resultWrapper) {
            if (getFragmentActivity() == null) {
                return;
            }
            barCodeProductDialogHelper.updateStatusUrlResult(getFragmentActivity(), responseBody);
        }

        @Override
        public void onHttpLoadingFailed(Throwable throwable) {
            // A failed check still updates the URL dialog, passing a null result, while the
            // activity is there.
            if (getFragmentActivity() == null) {
                return;
            }
            barCodeProductDialogHelper.updateStatusUrlResult(getFragmentActivity(), null);
        }
    };

    /**
     * Callback for product lookups, used by handleBarCodeDecodeResult. A success goes to
     * onProductMessageRequestSuccess with the raw resultWrapper string, and a failure goes to
     * onProductMessageRequestFailed. Both receive the code stored earlier by setBarCode.
     */
    private KakaLibCodeHttpRequestCallBack<ProductInfo> productCallBack       = new KakaLibCodeHttpRequestCallBack<ProductInfo>() {
                                                                                   @Override
                                                                                   public void onHttpLoadingEnded(ProductInfo responseBody, String resultWrapper) {
                                                                                       onProductMessageRequestSuccess(responseBody, resultWrapper, getBarCode());
                                                                                   }

                                                                                   @Override
                                                                                   public void onHttpLoadingFailed(Throwable throwable) {
                                                                                       onProductMessageRequestFailed(throwable, getBarCode());
                                                                                   }
                                                                               };
}
