package com.server.auditor.ssh.client.sftp;

import com.server.auditor.ssh.client.models.connections.Connection;

import connection.ConnectionTypes;

/** The device's own file system, one connection shared by every local SFTP screen. */
public final class LocalConnection {

    public static final Connection connection = new Connection(ConnectionTypes.local, "Local");

    private LocalConnection() {
    }
}
