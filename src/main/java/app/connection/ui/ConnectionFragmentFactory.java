/*
 * Builds an SftpFragment for the provider's connection: when the connection's type equals
 * ConnectionTypes.local it gets the shared LocalConnection.connection, otherwise it gets the
 * provider's own connection.
 */
package app.connection.ui;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.sftp.LocalConnection;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;

import connection.ConnectionTypes;

import screens.ConnectionFragment;

import providers.ConnectionProvider;

public class ConnectionFragmentFactory {

    public ConnectionFragment createFragment(ConnectionProvider connectionProvider) {
        SftpFragment connectionFragment = new SftpFragment();
        Connection connection = connectionProvider.getConnection();
        // getType() must return a non-null value, because equals is called on it directly.
        if (connection.getType().equals(ConnectionTypes.local))
            connectionFragment.setConnection(LocalConnection.connection);
        else
            connectionFragment.setConnection(connection);

        return connectionFragment;
    }
}
