package events;

/** EventBus event: a list is loading (true) or done. */
public class LoadingStateEvent {
    public final boolean loading;

    public LoadingStateEvent(boolean loading) {
        this.loading = loading;
    }
}
