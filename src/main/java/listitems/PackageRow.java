/*
 * A row with the package view type that carries no data.
 */
package listitems;

public class PackageRow implements ListRow {

    @Override
    public int getType() {
        return 1;
    }
}
