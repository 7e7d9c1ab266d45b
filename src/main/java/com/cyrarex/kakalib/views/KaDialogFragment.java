/*
 * A shared base for the SDK's dialogs. The no-title style is set in onCreate, before the dialog is
 * built. onViewCreated makes the whole content view clickable, routing clicks to onClick, which
 * calls the optional listener and then closes the dialog. Closing ends in onDismiss, which
 * forwards to the IKaDialogCallback; a cancel from back or an outside touch reaches onCancel
 * first.
 */
package com.cyrarex.kakalib.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Base of the SDK's dialogs: a title-less dialog whose cancel and dismiss reach the IKaDialogCallback,
 * and a click on whose content reaches the click listener and then closes it. Subclasses that
 * override onClick call up to keep that.
 */
public class KaDialogFragment extends DialogFragment implements View.OnClickListener {

    private IKaDialogCallback kaCallback;

    private View.OnClickListener onClickListener;

    public void setKaCallback(IKaDialogCallback kaCallback) {
        this.kaCallback = kaCallback;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 lets DialogFragment pick its default theme; the style takes effect only if it is
        // set before the dialog is created.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
        // The listener runs first, so it still sees the dialog open.
        dismissAllowingStateLoss();
    }

    /**
     * Closes the dialog even after the activity has saved its state: closing the dialog itself
     * removes this fragment with state loss allowed.
     */
    public void dismissAllowingStateLoss() {
        if (getDialog() != null) {
            // Dismissing the dialog lets DialogFragment remove the fragment itself; with no
            // dialog, for example before one is built, the fragment is removed directly.
            getDialog().dismiss();
        } else if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (kaCallback != null) {
            kaCallback.onCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (kaCallback != null) {
            kaCallback.onDismiss();
        }
    }
}
