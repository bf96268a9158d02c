package pd

import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.OneExecution

/**
 * The survey screen. Each part has a progress bar: initAppUsageProgress, initManageDevicesProgress and
 * setNeededToolsProgress set their maximum, setAppUsageProgress, setManageDevicesProgress and
 * setProgress (the needed-tools part) move them.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface IntroductoryOfferSurveyView : MvpView {
    fun showSurvey()
    fun initAppUsageProgress(max: Int)
    fun initManageDevicesProgress(max: Int)
    fun setNeededToolsProgress(max: Int)
    fun setAppUsageProgress(progress: Int)
    fun setManageDevicesProgress(progress: Int)
    fun setProgress(progress: Int)
    fun showLoading()
    fun hideLoading()
    fun showFreeTrialGranted(granted: IntroductoryOfferGranted)
    fun showError()
    fun showNoInternet()
    fun showRetry()

    @OneExecution
    fun showEducation()

    @OneExecution
    fun closeScreen()
}
