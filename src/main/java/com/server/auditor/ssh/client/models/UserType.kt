/*
 * Closed set of account kinds as singletons, so a when over UserType can cover all nine cases
 * without an else branch.
 */
package com.server.auditor.ssh.client.models

sealed class UserType {
    object Starter : UserType()
    object Pro : UserType()
    object ProTrial : UserType()
    object TeamMember : UserType()
    object TeamOwner : UserType()
    object TeamTrialOwner : UserType()
    object TeamTrialWithPro : UserType()
    object GitHubStudent : UserType()
    object GitHubTeacher : UserType()
}
