/*
 * Shows a two-button confirmation dialog and forwards button taps to a ConfirmListener. The view
 * binding exists from onCreateView until onDismiss, and requireBinding throws
 * IllegalStateException outside that window, so the click wiring in onViewCreated depends on
 * onCreateView having run first. The host supplies the listener through setListener. Both the
 * listener and the binding are dropped on dismiss, so taps that arrive before a listener is set or
 * after dismissal are ignored.
 */
package app.zenritro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import databinding.DialogBinding;

import dialogs.BaseDialogFragment;

public final class ConfirmDialogFragment extends BaseDialogFragment {

    public interface ConfirmListener {
        void onCancel();

        void onConfirm();
    }

    private DialogBinding binding;
    private ConfirmListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment machinery adds the returned root view to
        // the container itself.
        this.binding = DialogBinding.inflate(inflater, container, false);
        return requireBinding().getRoot();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is cleared before the superclass call, so the null checks in the click
        // handlers stop any callback once dismissal begins.
        this.listener = null;
        this.binding = null;
        super.onDismiss(dialog);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireBinding().negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                ConfirmDialogFragment.onNegativeClick(ConfirmDialogFragment.this, view2);
            }
        });
        requireBinding().positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                ConfirmDialogFragment.onPositiveClick(ConfirmDialogFragment.this, view2);
            }
        });
    }

    private static final void onPositiveClick(ConfirmDialogFragment confirmDialogFragment, View view) {
        ConfirmListener listener = confirmDialogFragment.listener;
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private static final void onNegativeClick(ConfirmDialogFragment confirmDialogFragment, View view) {
        ConfirmListener listener = confirmDialogFragment.listener;
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Returns the live binding; any access before onCreateView or after onDismiss throws instead
     * of returning null.
     */
    private final DialogBinding requireBinding() {
        DialogBinding dialogBinding = this.binding;
        if (dialogBinding == null) {
            throw new IllegalStateException();
        }
        return dialogBinding;
    }

    public final void setListener(ConfirmListener confirmListener) {
        this.listener = confirmListener;
    }
}
