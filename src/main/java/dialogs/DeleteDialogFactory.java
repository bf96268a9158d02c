package dialogs;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.server.auditor.ssh.client.R;

public class DeleteDialogFactory {
    private final MaterialAlertDialogBuilder builder;

    public DeleteDialogFactory(MaterialAlertDialogBuilder builder) {
        this.builder = builder;
    }

    /** The builder with the title and message for deleting several items; the caller adds the buttons. */
    public MaterialAlertDialogBuilder buildDeleteMultipleDialog() {
        return builder.setTitle(R.string.delete_multiple_title).setMessage(R.string.delete_multiple_message);
    }
}
