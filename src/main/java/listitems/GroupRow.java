/*
 * Wraps one database group as a row with the group view type; BaseHostsFragment adds one per group
 * at the current level.
 */
package listitems;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

public class GroupRow implements ListRow {
    private final GroupDBModel group;

    public GroupRow(GroupDBModel group) {
        this.group = group;
    }

    public GroupDBModel getGroup() {
        return group;
    }

    @Override
    public int getType() {
        return 2;
    }
}
