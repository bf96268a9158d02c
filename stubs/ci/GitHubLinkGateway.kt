// Stands in for the sign-in service's GitHub account link: after a round trip it answers Canceled,
// or the answer a test sets.
package ci

import com.server.auditor.ssh.client.app.AppSettings
import kg.LinkGitHubAccountInteractor.Result
import kotlinx.coroutines.delay

class GitHubLinkGateway(dependencies: AppSettings, baseItemList: List<String>) {
    suspend fun link(): Result {
        delay(500)
        return answer
    }

    companion object {
        @JvmStatic
        var answer: Result = Result.Canceled
    }
}
