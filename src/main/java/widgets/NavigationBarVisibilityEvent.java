package widgets;

/** EventBus event: the navigation bar should show (true) or hide. */
public class NavigationBarVisibilityEvent {
    public final boolean visible;

    public NavigationBarVisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
