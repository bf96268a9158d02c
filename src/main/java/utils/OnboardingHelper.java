package utils;

/** Whether adding at the root first offers the choice between a snippet and a package. */
public class OnboardingHelper {
    public boolean shouldShowActionSheet() {
        return true;
    }
}
