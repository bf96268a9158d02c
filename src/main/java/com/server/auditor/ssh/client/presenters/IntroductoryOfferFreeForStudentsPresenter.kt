/*
 * Drives a screen that offers a student plan through GitHub account linking, with a free trial
 * reached through the skip button. View callbacks launch coroutines in presenterScope. Those
 * coroutines call the link or trial interactors, then update one of two progress buttons and show
 * a granted, linked or error state. The shared pendingAction field records which request ran last,
 * so retryLastRequest can repeat it. On success, each flow syncs the subscription before showing
 * the granted screen.
 */
package com.server.auditor.ssh.client.presenters

import ci.GitHubLinkGateway
import ci.SyncInteractor
import com.server.auditor.ssh.client.app.AppContainer
import com.server.auditor.ssh.client.app.AppInstance
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import com.server.auditor.ssh.client.widget.ProgressButton
import di.TrialGateway
import kg.LinkGitHubAccountInteractor
import kg.TrialPreferences
import kg.TrialSubscriptionInteractor
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import pd.IntroductoryOfferFreeForStudentsView
import analytics.Analytics
import analytics.AnalyticsTypes

class IntroductoryOfferFreeForStudentsPresenter : MvpPresenter<IntroductoryOfferFreeForStudentsView>() {
    private val termiusStorage = AppSettings.getInstance()
    /**
     * Read once when the presenter is built, from the stored API key. It is null when no key is
     * stored and is passed unchanged to showLinked and to analytics.
     */
    private val username = termiusStorage.apiKey?.username
    /**
     * Starts as LinkGitHubAccount, so a retry before any request has run starts the linking flow.
     */
    private var pendingAction: PendingAction = PendingAction.LinkGitHubAccount
    private val analytics = Analytics.getInstance()
    private val trialPreferences = TrialPreferences(termiusStorage)
    private val syncInteractor = SyncInteractor(AppInstance.getInstance().syncServiceHelper)
    private val linkGitHubAccountInteractor = LinkGitHubAccountInteractor(
        GitHubLinkGateway(
            AppContainer.dependencies,
            AppContainer.baseItemList
        )
    )
    private val trialSubscriptionInteractor = TrialSubscriptionInteractor(
        TrialGateway(
            AppContainer.dependencies,
            AppContainer.baseItemList
        )
    )

    /**
     * Moxy calls this only for the first attached view, so setupView and startTracking run once
     * per presenter.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.setupView()
        analytics.startTracking()
    }

    // Intentionally does nothing.
    fun onTrialClicked() {}

    /**
     * Only restores the link button and reports the denial. pendingAction is left unchanged, so a
     * retry repeats whatever ran last.
     */
    fun onLinkGitHubAccountAccessDenied() {
        presenterScope.launch {
            viewState.setLinkEnabled(true)
            viewState.setLinkProgressState(ProgressButton.State.Normal)
            viewState.showAccessDenied()
        }
    }

    fun onLinkGitHubAccountButtonClicked() {
        presenterScope.launch {
            analytics.trackLinkClick()
            proceedToLinkGitHubAccountProcess()
        }
    }

    /**
     * Links again without setting pendingAction. Unlike proceedToLinkGitHubAccountProcess, the
     * Linked result shows nothing here.
     */
    fun onLinkGitHubAccountCompleted() {
        presenterScope.launch {
            viewState.setLinkEnabled(false)
            viewState.setLinkProgressState(ProgressButton.State.Loading)

            when (linkGitHubAccountInteractor.linkAccount()) {
                is LinkGitHubAccountInteractor.Result.Success -> {
                    // The sync finishes before showGranted runs, so the granted view appears after
                    // the subscription refresh.
                    syncInteractor.syncSubscription()
                    viewState.showGranted(
                        IntroductoryOfferGranted.Education
                    )
                }
                LinkGitHubAccountInteractor.Result.Linked -> Unit
                LinkGitHubAccountInteractor.Result.NoInternet -> {
                    viewState.showNoInternetError()
                }
                // Canceled and Other are handled alike, with the generic unknown error.
                LinkGitHubAccountInteractor.Result.Canceled,
                is LinkGitHubAccountInteractor.Result.Other -> {
                    viewState.showUnknownError()
                }
            }

            // Reached after every branch, including Success, so the button is always usable again
            // once the call returns.
            viewState.setLinkEnabled(true)
            viewState.setLinkProgressState(ProgressButton.State.Normal)
        }
    }

    fun onLinkGitHubAccountFailed() {
        presenterScope.launch {
            viewState.setLinkEnabled(true)
            viewState.setLinkProgressState(ProgressButton.State.Normal)
            viewState.showLinkFailed()
        }
    }

    /**
     * Skipping goes straight to the trial request, which also makes the trial the action a retry
     * will repeat.
     */
    fun onSkipButtonClicked() {
        presenterScope.launch { obtainTrialSubscription()  }
    }

    /**
     * Runs synchronously on the caller's thread with no coroutine. It touches only the link button
     * state.
     */
    fun resetLinkButton() {
        viewState.setLinkEnabled(true)
        viewState.setLinkProgressState(ProgressButton.State.Normal)
    }

    /**
     * Dispatches on the last recorded action. For example, after a trial NoInternet error, a retry
     * calls obtainTrialSubscription again.
     */
    fun retryLastRequest() {
        presenterScope.launch {
            when (pendingAction) {
                PendingAction.LinkGitHubAccount -> proceedToLinkGitHubAccountProcess()
                PendingAction.ObtainTrial -> obtainTrialSubscription()
            }
        }
    }

    /**
     * pendingAction is set before any work, so whatever result follows, a retry repeats this trial
     * request.
     */
    private suspend fun obtainTrialSubscription() {
        pendingAction = PendingAction.ObtainTrial

        // The trial button stays disabled until the request returns, which blocks duplicate
        // requests from repeated taps.
        viewState.setTrialEnabled(false)
        viewState.setTrialProgressState(ProgressButton.State.Loading)

        when (trialSubscriptionInteractor.obtainTrial()) {
            TrialSubscriptionInteractor.Result.Success -> {
                syncInteractor.syncSubscription()
                // The arguments besides username are fixed values, whatever the real provider or
                // flow was.
                analytics.trackTrialActivation(
                    username,
                    AnalyticsTypes.Screen.STUDENT_SCREEN,
                    AnalyticsTypes.Provider.EMAIL,
                    false,
                    "14"
                )
                viewState.showGranted(IntroductoryOfferGranted.FreeTrial)
            }
            TrialSubscriptionInteractor.Result.Failed -> {
                // Marks the trial as not offered.
                trialPreferences.setTrialOffered(false)
                // Only the Failed branch changes stored preferences. The other branches leave the
                // trial flag as it was.
                viewState.showError(103)
            }
            TrialSubscriptionInteractor.Result.NoInternet -> {
                viewState.showNoInternetError()
            }
            TrialSubscriptionInteractor.Result.Unknown -> {
                viewState.showUnknownError()
            }
        }

        // Runs after every result, so the trial button returns to Normal even after an error
        // dialog.
        viewState.setTrialEnabled(true)
        viewState.setTrialProgressState(ProgressButton.State.Normal)
    }

    /**
     * Same linking call as onLinkGitHubAccountCompleted, but it records the action for retry and
     * shows the linked account when the result is Linked.
     */
    private suspend fun proceedToLinkGitHubAccountProcess() {
        pendingAction = PendingAction.LinkGitHubAccount

        viewState.setLinkEnabled(false)
        viewState.setLinkProgressState(ProgressButton.State.Loading)

        when (linkGitHubAccountInteractor.linkAccount()) {
            is LinkGitHubAccountInteractor.Result.Success -> {
                syncInteractor.syncSubscription()
                viewState.showGranted(IntroductoryOfferGranted.Education)
            }
            LinkGitHubAccountInteractor.Result.Linked -> viewState.showLinked(username)
            LinkGitHubAccountInteractor.Result.NoInternet -> viewState.showNoInternetError()
            LinkGitHubAccountInteractor.Result.Canceled -> viewState.showUnknownError()
            is LinkGitHubAccountInteractor.Result.Other -> viewState.showUnknownError()
        }

        viewState.setLinkEnabled(true)
        viewState.setLinkProgressState(ProgressButton.State.Normal)
    }

    /**
     * Sealed with two singleton objects, so the when in retryLastRequest covers every case without
     * an else branch.
     */
    private sealed class PendingAction {
        object LinkGitHubAccount : PendingAction()

        object ObtainTrial : PendingAction()
    }
}
