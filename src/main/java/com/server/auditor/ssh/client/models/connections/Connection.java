/*
 * Immutable pair of a connection type and a display title; SftpFragment prints both, and
 * LocalConnection holds one shared local instance.
 */
package com.server.auditor.ssh.client.models.connections;

import connection.ConnectionTypes;

public class Connection {

    private final ConnectionTypes type;
    private final String title;

    public Connection(ConnectionTypes type, String title) {
        this.type = type;
        this.title = title;
    }

    public ConnectionTypes getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
