// Stands in for the billing service's trial request: after a round trip it grants no trial (Failed),
// or gives the answer a test sets.
package di

import com.server.auditor.ssh.client.app.AppSettings
import kg.TrialSubscriptionInteractor.Result
import kotlinx.coroutines.delay

class TrialGateway(dependencies: AppSettings, baseItemList: List<String>) {
    suspend fun requestTrial(): Result {
        delay(500)
        return answer
    }

    companion object {
        @JvmStatic
        var answer = Result.Failed
    }
}
