/*
 * Returns the gateway's GitHub link result unchanged. Success and Other are classes, matched by
 * type, and the rest are singletons.
 */
package kg

import ci.GitHubLinkGateway

class LinkGitHubAccountInteractor(private val gateway: GitHubLinkGateway) {
    suspend fun linkAccount(): Result = gateway.link()

    sealed class Result {
        class Success : Result()
        object Linked : Result()
        object NoInternet : Result()
        object Canceled : Result()
        class Other : Result()
    }
}
