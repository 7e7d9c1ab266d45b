/*
 * KaDialogFragment calls these after its own cancel and dismiss handling, and a cancel is followed
 * by a dismiss.
 */
package com.cyrarex.kakalib.views;

/**
 * Told when a KaDialogFragment is dismissed or cancelled.
 */
public interface IKaDialogCallback {
    void onDismiss();

    void onCancel();
}
