package app.zenritro;

/**
 * Shows and hides the bottom sheet that holds the run buttons.
 */
public interface SelectionController {

    void showActions();

    void onDismiss();
}
