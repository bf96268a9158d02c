/*
 * Builds a read-only view of one host row. The constructor copies the id and title, then uses the
 * shared AppInstance to look up the group and the SSH settings by their local ids, leaving each
 * null when the row carries no id for it. The getters only return these fields, so an existing
 * Host does not see later database changes, and the connection type follows from whether SSH
 * settings were loaded.
 */
package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.app.AppInstance;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

import connection.ConnectionTypes;

/** A host with its group and SSH settings read from the database. */
public class Host {

    private final long id;
    private final String title;
    private final GroupDBModel group;
    private final SshRemoteConfigDBModel sshProperties;

    public Host(HostDBModel model) {
        AppInstance app = AppInstance.getInstance();
        id = model.getIdInDatabase();
        title = model.getTitle();
        group = model.getGroupId() == null ? null : app.getGroupDBAdapter().getItemByLocalId(model.getGroupId());
        sshProperties = model.getSshConfigId() == null ? null
                : app.getSshConfigDBAdapter().getItemByLocalId(model.getSshConfigId());
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** ssh when the host has SSH settings, none otherwise. */
    public ConnectionTypes getType() {
        return sshProperties != null ? ConnectionTypes.ssh : ConnectionTypes.none;
    }

    public SshRemoteConfigDBModel getSshProperties() {
        return sshProperties;
    }

    public GroupDBModel getGroup() {
        return group;
    }
}
