/*
 * Exposes a single call that starts a full sync through the given helper.
 */
package ci

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper

class SyncInteractor(private val syncServiceHelper: SyncServiceHelper) {
    fun syncSubscription() = syncServiceHelper.startFullSync()
}
