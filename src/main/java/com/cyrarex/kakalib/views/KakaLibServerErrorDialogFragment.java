/*
 * Shows an error dialog when the server lookup of a barcode fails, with the error text and the
 * barcode passed to newInstance. onCreate records the creation time, and onDestroy reports the
 * elapsed milliseconds under this dialog's page name. The search button logs a click under the
 * same page name, opens a search list through the client utility with a null argument, and then
 * dismisses the dialog.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrarex.kakalib.util.KakaLibCallTaoBaoClientUtil;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;

/**
 * 服务器出错的界面
 */
public class KakaLibServerErrorDialogFragment extends KaDialogFragment {
    /**
     * Shared by the duration report in onDestroy and the button-click report, so both events are
     * filed under one page.
     */
    private String pageName = "huoyansdk_barcode_nobarcode";
    private long createTime = 0;

    /**
     * 创建实例
     */
    public static KakaLibServerErrorDialogFragment newInstance(String error, String productCode) {
        KakaLibServerErrorDialogFragment dialogFragment = new KakaLibServerErrorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Error", error);
        bundle.putString("productCode", productCode);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        long leaveTime = System.currentTimeMillis();
        // Elapsed milliseconds are narrowed to int; for example, creation at 2000 and destruction
        // at 9500 report 7500.
        UserTrackHelper.getUserTrackWrapper().commitEvent2001(pageName, (int) (leaveTime - createTime));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both keys must match the ones newInstance writes; renaming only one side makes the
        // lookup return no value.
        String error = getArguments().getString("Error");
        String productCode = getArguments().getString("productCode");

        View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_product_server_error_dialog", 2130903067), container, false);


        TextView textViewProductErrorTitle = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "textViewProductErrorTitle", 2131361887));
        textViewProductErrorTitle.setText(error);
        TextView textViewProductErrorBarcode = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "textViewProductErrorBarcode", 2131361888));
        textViewProductErrorBarcode.setText(productCode);
        // 盲搜按钮
        View buttonProductError2Search = v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "buttonProductError2Search", 2131361889));
        buttonProductError2Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of the steps: the click is logged first, the search is then started from
                // the current activity, and the dialog is dismissed last.
                UserTrackHelper.getUserTrackWrapper().onButtonClick(pageName, "huoyansdk_barcode_nobarcode_search");
                KakaLibCallTaoBaoClientUtil.goTaobaoClientSearchListActivity(getActivity(), null);
                dismiss();
            }
        });

        return v;
    }


    /**
     * Left empty, so clicks routed to the fragment itself do nothing; only the search button acts.
     */
    @Override
    public void onClick(View v) {

    }
}
