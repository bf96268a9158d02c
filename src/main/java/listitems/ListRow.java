package listitems;

/**
 * A row of the hosts list. The type is the view type: 0 host, 1 package, 2 group, 3 empty.
 */
public interface ListRow {

    int getType();
}
