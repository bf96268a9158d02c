/*
 * Declares only the callback a picker calls with the chosen item.
 */
package picker;

public interface ItemPicker {

    interface SelectionCallback<T> {
        void onItemSelected(T item);
    }
}
