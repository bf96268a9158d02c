// Stands in for the billing service's subscription record: the user is an unpaid Starter, or the
// type a test sets.
package di

import com.server.auditor.ssh.client.models.UserType

class SubscriptionRepository {
    fun getUserType() = answer

    companion object {
        @JvmStatic
        var answer: UserType = UserType.Starter
    }
}
