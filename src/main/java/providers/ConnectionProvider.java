/*
 * Gives its caller the Connection to act on, on each request.
 */
package providers;

import com.server.auditor.ssh.client.models.connections.Connection;

public interface ConnectionProvider {
    Connection getConnection();
}
