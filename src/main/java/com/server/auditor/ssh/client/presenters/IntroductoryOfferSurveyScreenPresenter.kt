/*
 * Runs a three-part introductory survey screen and, once the survey ends, decides whether to
 * request a free trial for the user. Each selection handler stores its answer in a shared stage
 * object and pushes a 0-or-100 progress value to the view. Only completing the needed-tools
 * section starts the final step, which pauses, reads the user type and either reports an error,
 * shows the education screen or requests a trial. The trial request shows loading, maps each of
 * four interactor results to a view state and hides loading in every branch, and retryLastRequest
 * repeats that request.
 */
package com.server.auditor.ssh.client.presenters

import ci.SyncInteractor
import com.server.auditor.ssh.client.app.AppContainer
import com.server.auditor.ssh.client.app.AppInstance
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurvey
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurveyAppUsageType
import com.server.auditor.ssh.client.models.UserType
import dh.SurveyStorage
import di.TrialGateway
import di.UserTypeInteractor
import kg.TrialPreferences
import kg.TrialSubscriptionInteractor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import pd.IntroductoryOfferSurveyView
import analytics.Analytics
import analytics.AnalyticsTypes

class IntroductoryOfferSurveyScreenPresenter : MvpPresenter<IntroductoryOfferSurveyView>() {

    //<editor-fold desc="Fields">
    private val stage = IntroductoryOfferSurveyStage()

    private val termiusStorage = AppSettings.getInstance()
    private val analytics = Analytics.getInstance()

    private val syncHelper = SyncInteractor(AppInstance.getInstance().syncServiceHelper)

    private val trialSubscription: TrialSubscriptionInteractor =
        TrialSubscriptionInteractor(
            TrialGateway(
                AppContainer.dependencies,
                AppContainer.baseItemList
            )
        )

    /**
     * Wraps the same settings instance used for the API key, so the trial-offered flag lives in
     * app settings.
     */
    private val offerStorage = TrialPreferences(termiusStorage)

    private val userTypeInteractor = UserTypeInteractor(
        termiusStorage,
        AppContainer.subscriptionRepository,
        SurveyStorage(termiusStorage.getInsensitiveKeyValueRepository())
    )

    //</editor-fold>

    private suspend fun obtainTrialSubscription() {
        // Each of the four result branches below ends with hideLoading, so a new branch must do
        // the same or the loading state stays shown.
        viewState.showLoading()

        when (trialSubscription.obtainTrial()) {
            TrialSubscriptionInteractor.Result.Success -> {
                // The subscription is synced before the event is tracked and the granted screen is
                // shown.
                syncHelper.syncSubscription()

                val apiKey = termiusStorage.apiKey
                analytics.trackTrialActivation(
                    apiKey?.username,
                    AnalyticsTypes.SubscriptionEvent.SEGMENTATION_ONBOARDING,
                    AnalyticsTypes.Provider.EMAIL,
                    false,
                    "14"
                )
                viewState.showFreeTrialGranted(IntroductoryOfferGranted.FreeTrial)
                viewState.hideLoading()
            }
            TrialSubscriptionInteractor.Result.Failed -> {
                // A failed request clears the trial-offered flag before the error is shown.
                offerStorage.setTrialOffered(false)
                viewState.showError()
                viewState.hideLoading()
            }
            TrialSubscriptionInteractor.Result.NoInternet -> {
                viewState.showNoInternet()
                viewState.hideLoading()
            }
            TrialSubscriptionInteractor.Result.Unknown -> {
                // The retry state leads back through retryLastRequest, which runs this whole
                // method again.
                viewState.showRetry()
                viewState.hideLoading()
            }
        }
    }

    private suspend fun onSurveyCompleted() {
        viewState.setProgress(100)
        // Suspends for 700 ms inside the presenterScope coroutine after filling the progress bar,
        // so the decision below happens only after the full bar has been shown.
        delay(700)

        val isEducation =
            stage.appUsage.selectedType is IntroductoryOfferSurveyAppUsageType.Education

        // Paid, team and GitHub student or teacher users get an error, Starter users continue, and
        // any other user type leaves the screen unchanged.
        when (userTypeInteractor.getUserType()) {
            is UserType.Pro,
            is UserType.ProTrial,
            is UserType.TeamMember,
            is UserType.TeamOwner,
            is UserType.TeamTrialOwner,
            is UserType.TeamTrialWithPro,
            is UserType.GitHubStudent,
            is UserType.GitHubTeacher -> {
                offerStorage.setTrialOffered(false)
                viewState.showError()
            }
            is UserType.Starter -> {
                // A Starter who chose the education usage type sees the education screen and no
                // trial is requested.
                if (isEducation) {
                    viewState.showEducation()
                } else {
                    obtainTrialSubscription()
                }
            }
            else -> {}
        }
    }

    //<editor-fold desc="Navigation">
    override fun attachView(view: IntroductoryOfferSurveyView?) {
        super.attachView(view)
        // Runs on every attach, not just the first, so each section's progress maximum is set to
        // 100 again after the view is recreated.
        viewState.initAppUsageProgress(100)
        viewState.initManageDevicesProgress(100)
        viewState.setNeededToolsProgress(100)
    }

    fun onAppUsageTypeSelected(selectedAppUsageType: IntroductoryOfferSurvey.AppUsageType) {
        presenterScope.launch {
            stage.appUsage = selectedAppUsageType
            // Progress is all or nothing: 100 for a completed answer, otherwise 0.
            viewState.setAppUsageProgress(
                if (selectedAppUsageType.isCompleted) {
                    100
                } else 0
            )
        }
    }

    fun onManageDevicesSelected(selectedManageDevices: IntroductoryOfferSurvey.ManageDevices) {
        presenterScope.launch {
            stage.manageDevices = selectedManageDevices
            viewState.setManageDevicesProgress(
                if (selectedManageDevices.isCompleted) {
                    100
                } else 0
            )
        }
    }

    fun onNeededToolsSelected(selectedNeededTools: IntroductoryOfferSurvey.NeededTools) {
        presenterScope.launch {
            stage.neededTools = selectedNeededTools
            // Finishing this section alone ends the survey; the completion of the app usage and
            // manage devices answers is not checked here.
            when (selectedNeededTools.isCompleted) {
                false -> viewState.setProgress(0)
                true -> onSurveyCompleted()
            }
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Unlike the progress setup in attachView, the survey is shown only on the first attach.
        viewState.showSurvey()
    }

    fun onBackButtonPressed() {
        presenterScope.launch {
            viewState.closeScreen()
        }
    }
    //</editor-fold>

    //<editor-fold desc="Error handling">
    fun retryLastRequest() {
        presenterScope.launch {
            obtainTrialSubscription()
        }
    }
    //</editor-fold>

    data class IntroductoryOfferSurveyStage(
        var appUsage: IntroductoryOfferSurvey.AppUsageType = IntroductoryOfferSurvey.AppUsageType(),
        var manageDevices: IntroductoryOfferSurvey.ManageDevices = IntroductoryOfferSurvey.ManageDevices(),
        var neededTools: IntroductoryOfferSurvey.NeededTools = IntroductoryOfferSurvey.NeededTools()
    )
}
