/*
 * Displays a product found by barcode. onCreate reads a TBBarcodeResult from the intent extra
 * KEY_OF_PRODUCT and finishes at once if it is absent. Otherwise it sets up the title bar, an
 * ImagePoolBinder and a Product4TaobaoDialogFragment that shows the product; clicking in that
 * fragment opens a Taobao client search for the product keyword. Each onResume relabels and
 * rewires the bottom button, depending on whether the package named by the string
 * kakalib_kaka_package_name is installed. The image binder is created in onCreate, shared with the
 * fragment and destroyed in onDestroy.
 */
package com.cyrarex.kakalib;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.taobao.imagebinder.ImagePoolBinder;
import android.view.View;
import android.widget.Button;

import com.cyrarex.kakalib.api.beans.TBBarcodeResult;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibCallTaoBaoClientUtil;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.KakaLibTitleBarHelper;
import com.cyrarex.kakalib.util.UserTrackHelper;
import com.cyrarex.kakalib.views.Product4TaobaoDialogFragment;

public class KakaLibProductResultActivity extends BaseFragmentActivity {

    /**
     * This key names the intent extra and also serves as the product fragment's tag.
     */
    public static final String KEY_OF_PRODUCT = "KEY_OF_PRODUCT";
    protected static final String TAG = "KakaLibProductResultActivity";

    public ImagePoolBinder getmImageBinder() {
        return mImageBinder;
    }

    private ImagePoolBinder mImageBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The name is set before super.onCreate so that BaseFragmentActivity reports page creation
        // under it.
        setPageName("huoyansdk_barcode_tb");
        super.onCreate(savedInstanceState);
        setContentView(KakaLibResourceUtil.getLayoutIdByName(this, "kakalib_product_result_activity",
                R.layout.kakalib_product_result_activity));
        TBBarcodeResult productInfo = (TBBarcodeResult) getIntent().getSerializableExtra(KEY_OF_PRODUCT);
        // With no product the method returns before the binder is created, so mImageBinder stays
        // null until onDestroy checks it.
        if (null == productInfo) {
            finish();
            return;
        }
        initHeaders();
        // The binder is keyed by this class's name and uses the application context rather than
        // the activity.
        mImageBinder = new ImagePoolBinder(getClass().getName(), this.getApplication(), 1, 0);
        showProductMessageFragment(productInfo);
        checkHuoyanPRMsg();
    }

    private void initHeaders() {
        // The left title-bar button acts as back and is labelled with the
        // kakalib_activity_name_product string.
        Button leftBtn = (Button) this.findViewById(KakaLibTitleBarHelper.getLeftButtonId(this));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        leftBtn.setText(KakaLibResourceUtil.getStringIdByName(this, "kakalib_activity_name_product"));
    }

    @Override
    protected void onResume() {
        // This is done in onResume rather than onCreate, so the label and action follow an install
        // or uninstall that happened while the user was away.
        final Button bottomBtn = (Button) findViewById(KakaLibResourceUtil.getIdByName(this, "buttonDownloadHuoyan",
                R.id.buttonDownloadHuoyan));
        // The install check runs once per resume. The listener captures that value, so a change
        // made during this resume is only seen on the next one.
        final boolean isHuoyanInstalled = KaKaLibUtils.isAppInstalled(this,
                                        this.getString(KakaLibResourceUtil.getStringIdByName(this, "kakalib_kaka_package_name", R.string.kakalib_kaka_package_name)));
        if (isHuoyanInstalled) {
            bottomBtn.setText(KakaLibResourceUtil.getStringIdByName(this, "kakalib_huoyan_ad_open",
                    R.string.kakalib_huoyan_ad_open));
        } else {
            bottomBtn.setText(KakaLibResourceUtil.getStringIdByName(this, "kakalib_huoyan_ad_download",
                    R.string.kakalib_huoyan_ad_download));
        }
        bottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KakaLibLog.Logd(TAG, "huoyan button clicked");
                if (isHuoyanInstalled) {
                    KaKaLibUtils.openApp(KakaLibProductResultActivity.this, KakaLibProductResultActivity.this.getString(KakaLibResourceUtil.getStringIdByName(KakaLibProductResultActivity.this, "kakalib_kaka_package_name", R.string.kakalib_kaka_package_name)));
                } else {
                    // A tracking event is sent only on the download path, not when the installed
                    // app is opened.
                    UserTrackHelper.getUserTrackWrapper().onButtonClick("huoyansdk_barcode_tb_down");
                    KaKaLibUtils.openHuoyanDownloadPage(KakaLibProductResultActivity.this);
                }
            }
        });
        // super.onResume runs after the button is set up, so the base class reports the resume
        // last.
        super.onResume();
    }

    private void checkHuoyanPRMsg() {
    }

    @Override
    protected void onDestroy() {
        KakaLibLog.Logi(TAG, "------onDestroy");
        // The null check covers the early return in onCreate, which leaves the binder unset.
        super.onDestroy();
        if (null != getmImageBinder()) {
            getmImageBinder().destroy();
        }
    }

    private void showProductMessageFragment(final TBBarcodeResult productInfo) {
        if (null != productInfo) {
            FragmentTransaction fragmentTransation = KakaLibProductResultActivity.this.getSupportFragmentManager()
                    .beginTransaction();
            Product4TaobaoDialogFragment fragment = Product4TaobaoDialogFragment.newInstance(productInfo);
            // The fragment loads its images through this activity's binder, which onDestroy
            // destroys.
            fragment.setImageBinder(getmImageBinder());
            fragment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserTrackHelper.getUserTrackWrapper().onButtonClick("huoyansdk_barcode_tb_search");
                    // If no activity handles the search intent, the exception is only printed and
                    // the user stays on this screen.
                    try {
                        KakaLibCallTaoBaoClientUtil.goTaobaoClientSearchListActivity(
                                KakaLibProductResultActivity.this, productInfo.getKeyword());
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The container id is resolved by name, with R.id.containerOfProductMsg as the
            // fallback.
            fragmentTransation.add(KakaLibResourceUtil.getIdByName(this, "containerOfProductMsg",
                    R.id.containerOfProductMsg), fragment, KEY_OF_PRODUCT);
            fragmentTransation.commit();
        }
    }
}
