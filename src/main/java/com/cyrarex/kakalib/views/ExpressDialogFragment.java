/*
 * Builds a dialog showing an express number with one text line per trace beneath it. newInstance
 * puts the number and the list into the arguments, so they survive the fragment being recreated.
 * onCreateView reads them back and fills the expressTraces layout, adding one TextView per trace
 * in list order.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrarex.kakalib.express.ExpressResult;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

import java.util.ArrayList;

/**
 * 快递单号及其物流信息
 */
public class ExpressDialogFragment extends KaDialogFragment {

    /**
     * A null or empty trace list shows a line saying that nothing was found. The request status
     * ret is not shown.
     */
    public static ExpressDialogFragment newInstance(String expressCode, ArrayList<ExpressResult> expresses, int ret) {
        ExpressDialogFragment f = new ExpressDialogFragment();
        Bundle args = new Bundle();
        args.putString("code", expressCode);
        // putSerializable stores the list as given; its elements must be Serializable for the
        // arguments to be saved.
        args.putSerializable("traces", expresses);
        f.setArguments(args);
        return f;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_express_dialog"), container, false);
        ((TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "expressCode")))
                .setText(getArguments().getString("code"));

        LinearLayout traceList = (LinearLayout) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "expressTraces"));
        // The cast is unchecked; the list is whatever newInstance stored under "traces".
        ArrayList<ExpressResult> traces = (ArrayList<ExpressResult>) getArguments().getSerializable("traces");
        if (traces == null || traces.isEmpty()) {
            addLine(traceList, getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_express_no_trace")));
        } else {
            for (ExpressResult trace : traces) {
                // Each line is the time, two spaces, then the description: a trace with time T and
                // description D shows "T  D".
                addLine(traceList, trace.getTime() + "  " + trace.getDesc());
            }
        }
        return v;
    }

    private void addLine(LinearLayout traceList, String text) {
        TextView line = new TextView(getActivity());
        line.setText(text);
        traceList.addView(line);
    }
}
