package dialogs;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** Base of the app's modal sheets. */
public abstract class BaseDialogFragment extends BottomSheetDialogFragment {
}
