/*
 * A placeholder row, added only when a level has neither groups nor hosts.
 */
package listitems;

public class EmptyRow implements ListRow {

    @Override
    public int getType() {
        return 3;
    }
}
