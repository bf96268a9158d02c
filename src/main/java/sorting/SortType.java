/*
 * Sort orders for the lists: by name, the default, or by date.
 */
package sorting;

public enum SortType {
    ByName,
    ByDate
}
