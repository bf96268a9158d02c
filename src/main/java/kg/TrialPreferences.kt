/*
 * Passes the trial-offered flag straight through to the app settings.
 */
package kg

import com.server.auditor.ssh.client.app.AppSettings

class TrialPreferences(private val settings: AppSettings) {
    fun setTrialOffered(offered: Boolean) = settings.setTrialOffered(offered)
}
