/*
 * Shows a placeholder file browser as a single text line naming its connection's type and title.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.models.connections.Connection;

import screens.ConnectionFragment;

/** File browser of a connection; shows which connection it holds. */
public class SftpFragment extends ConnectionFragment {

    private Connection connection;

    /**
     * Must be called before the view is created, because onCreateView reads the connection; as a
     * plain field it is not kept when the fragment is recreated.
     */
    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText(connection.getType() + ": " + connection.getTitle());
        return view;
    }
}
