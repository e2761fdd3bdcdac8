/*
 * Builds a one-button alert dialog from a DialogModel stored in the fragment arguments and reports
 * cancellation on the event bus. The title, message and button label are each resolved against the
 * current context. A click on the button goes to a listener built with this fragment. Cancelling
 * posts a Dismissed event of the dialog-cancel type, which reaches bus subscribers through the
 * local broadcast.
 */
package com.rendarex.screenlock.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AlertController;

import com.rendarex.screenlock.domain.eventbus.EventBus;

import javax.inject.Inject;

import r5.Intrinsics;

import w1.Event;

import w1.EventType;

import t2.DialogModel;

import t2.DialogClickListener;

public final class CommonDialogFragment extends Hilt_CommonDialogFragment {

    @Inject
    public EventBus eventBus;

    public static final int NO_FLAGS = 0;

    /**
     * Throws when the fragment has no arguments or when the key_dialog_arg entry is absent, so it
     * never returns null.
     */
    public final DialogModel getDialogModel() {
        Parcelable dialogModel;

        if (getArguments() == null) {
            throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        }

        dialogModel = getArguments().getParcelable("key_dialog_arg");

        if (dialogModel != null) {
            return (DialogModel) dialogModel;
        }

        throw new IllegalArgumentException("No dialog model argument was found.");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        o4.b_2 builder = new o4.b_2(requireContext());

        String dialogTitle = getDialogModel().title.resolve(requireContext());
        builder.a.e = dialogTitle;

        String message = getDialogModel().message.resolve(requireContext());
        builder.a.g = message;

        String positiveButton = getDialogModel().positiveButton.resolve(requireContext());
        DialogInterface.OnClickListener onClickListener = new DialogClickListener(this);
        AlertController.AlertParams params = builder.a;

        params.h = positiveButton;
        params.i = onClickListener;

        return builder.a();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Intrinsics.h(dialog, "dialog");

        // The event bus is injected during attach, so it is set by the time the dialog can be
        // cancelled.
        eventBus.post(new Event.Dismissed(EventType.Dialog.CANCEL));
    }
}
