/*
 * Asks the subscription repository for the user type on every call; no result is cached here.
 */
package di

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.models.UserType
import dh.SurveyStorage

class UserTypeInteractor(
    settings: AppSettings,
    private val subscriptionRepository: SubscriptionRepository,
    surveyStorage: SurveyStorage
) {
    fun getUserType(): UserType = subscriptionRepository.getUserType()
}
