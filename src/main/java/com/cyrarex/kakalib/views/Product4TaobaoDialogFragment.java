/*
 * Shows a product found for a scanned barcode: offline and online prices, a hint comparing them, a
 * picture and a title. newInstance serializes the result into the arguments, and onCreateView
 * reads it back, parses both prices, and shows or hides each part of the layout according to them.
 * The image binder is a field the caller sets before the view is created; without one, a default
 * goods icon is shown. onViewCreated makes the root view clickable and forwards its clicks to the
 * listener the caller set.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.taobao.imagebinder.ImageBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrarex.kakalib.api.beans.TBBarcodeResult;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

/**
 * 条码扫描到产品后调用接口显示。
 */
public class Product4TaobaoDialogFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "ProductDialogFragment";

    private TBBarcodeResult mProductInfo;

    private ImageBinder mImageBinder;

    private View.OnClickListener onClickListener;


    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setImageBinder(ImageBinder imageBinder) {
        mImageBinder = imageBinder;
    }

    /**
     * 创建实例，info为空时返回null
     */
    public static Product4TaobaoDialogFragment newInstance(TBBarcodeResult info) {
        // A null result gives back null instead of a fragment, so callers must check before
        // showing it.
        if (info == null) {
            return null;
        }
        Product4TaobaoDialogFragment f = new Product4TaobaoDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("product", info);


        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mProductInfo = (TBBarcodeResult) getArguments().getSerializable("product");


        // 解析线下、线上价格（去掉末尾一个字符），解析失败则为0

        float offline = 0, online = 0;
        // Each price string loses its last character before parsing; for example, "35.00" becomes
        // "35.0" and then 35.0. A null or empty string, or text that is not a number, throws and
        // leaves the price at 0.
        try {
            String offlineString = mProductInfo.getOffline().substring(0, mProductInfo.getOffline().length() - 1);
            offline = Float.valueOf(offlineString);
        } catch (Exception e) {
            offline = 0;
        }
        try {
            String onlineString = mProductInfo.getOnline().substring(0, mProductInfo.getOnline().length() - 1);
            online = Float.valueOf(onlineString);
        } catch (Exception e) {
            online = 0;
        }


        View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_product_4_taobao_info_dialog", 2130903063), container, false);


        View offlinePriceContainer = v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "offlinepricecontainer", 2131361883));
        // A zero or negative offline price hides the whole offline container.
        if (offline > 0) {
            TextView offlinePrice = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_offline_price", 2131361817));
            offlinePrice.setText("￥" + offline);
            offlinePriceContainer.setVisibility(View.VISIBLE);
        } else {
            offlinePriceContainer.setVisibility(View.GONE);
        }


        TextView onlinePriceHint = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_online_price_hint", 2131361820));
        // The hint needs both prices. Offline 30 and online 18 shows a saving; offline 10 and
        // online 20 shows the pieces text, because online is at least double; offline 10 and
        // online 15 hides the hint.
        if (online > 0 && offline > 0) {
            onlinePriceHint.setVisibility(View.VISIBLE);
            if (online < offline) {
                float fSave = offline - online;
                String save;
                // A saving above 10 is rounded to whole units, so 12.6 gives "13"; a saving of 10
                // or less keeps two decimals, so 4.5 gives "4.50".
                if (fSave > 10) {
                    save = String.format("%.0f", fSave);
                } else {
                    save = String.format("%.2f", fSave);
                }
                // The saving string fills the placeholder of the looked-up format string.
                onlinePriceHint.setText(String.format(getResources().getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_save", 2131165191)), save));
            } else if (online >= offline * 2) {
                onlinePriceHint.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_pieces", 2131165192));
            } else {
                onlinePriceHint.setVisibility(View.GONE);
            }
        } else {
            onlinePriceHint.setVisibility(View.GONE);
        }


        TextView onlinePrice = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_online_price", 2131361819));
        // Only an exact zero, which is also the parse fallback, hides the online container.
        if (online == 0) {
            v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "onlinepricecontainer", 2131361818)).setVisibility(View.GONE);
        } else {
            // The float is concatenated directly, so a price of 25 prints as "￥25.0".
            onlinePrice.setText("￥" + online);
        }

        ImageView imgView = (ImageView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_loadingImageView", 2131361815));

        String pic = mProductInfo.getPic();
        if (pic != null && mImageBinder != null) {
            // Swaps a small-size suffix for a larger one in the picture URL; a URL without that
            // exact suffix is passed on unchanged.
            pic = pic.replace("_60x60.jpg", "_170x170.jpg");
            KakaLibLog.Logi(TAG, "pic is =" + pic);
            mImageBinder.setImageDrawable(pic, imgView);
        } else {
            imgView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_goods_icon", 2130837530));
        }


        TextView productTitle = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "dialog_product_title", 2131361816));
        // String.valueOf turns a null keyword into the text "null" instead of throwing.
        productTitle.setText(String.valueOf(mProductInfo.getKeyword()));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //对fragment事件的监听
        if (view != null) {
            // The root view's listener is this fragment, which forwards to the caller's listener.
            view.setOnClickListener(this);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 点击时的回调
     */
    @Override
    public void onClick(View v) {
        // Without a listener set through setOnClickListener, clicks on the product view are
        // ignored.
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }

    }

}
