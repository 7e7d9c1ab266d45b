/*
 * Shows a dialog with a code: newInstance stores the code in the fragment arguments, and
 * onCreateView reads it back, inflates a layout looked up by name and writes a label plus the code
 * into its barCode text view.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrarex.kakalib.util.KakaLibResourceUtil;

// 告知用户会补充商品数据的dialog
public class UgcWillUpdateDialog extends KaDialogFragment {

	private String mCode;

	/**
	 * The code goes into the arguments Bundle, which the framework keeps across fragment
	 * recreation.
	 */
	public static UgcWillUpdateDialog newInstance(String code) {
		UgcWillUpdateDialog f = new UgcWillUpdateDialog();
		Bundle args = new Bundle();
		args.putString("code", code);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments are only set by newInstance, so create the dialog through it.
		mCode = getArguments().getString("code");
		View v = inflater.inflate(
				KakaLibResourceUtil.getLayoutIdByName(getActivity(),
						"kakalib_dialog_ugc_will_update", 2130903050), container, false);

		TextView tv = (TextView) v.findViewById(KakaLibResourceUtil
				.getIdByName(getActivity(), "barCode", 2131361833));
		// The text is the label string, a colon and a space, then the code.
		tv.setText(getResources().getString(
				KakaLibResourceUtil.getStringIdByName(getActivity(),
						"kakalib_ugc_bar", 2131165195))
				+ ": " + mCode);
		return v;
	}

}
