/*
 * Supplies a screen's title as a string resource id.
 */
package screens;

public interface TitleProvider {
    int getTitleResId();
}
