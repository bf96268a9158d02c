/*
 * Wraps one Host as a row with the host view type; these rows follow the groups in the list.
 */
package listitems;

import com.server.auditor.ssh.client.models.Host;

public class HostRow implements ListRow {
    private final Host host;

    public HostRow(Host host) {
        this.host = host;
    }

    public Host getHost() {
        return host;
    }

    @Override
    public int getType() {
        return 0;
    }
}
