/*
 * Requests a trial from the gateway and returns one of four outcomes.
 */
package kg

import di.TrialGateway

class TrialSubscriptionInteractor(private val gateway: TrialGateway) {
    suspend fun obtainTrial(): Result = gateway.requestTrial()

    enum class Result { Success, Failed, NoInternet, Unknown }
}
