/*
 * Commands sent to the student-offer screen: enable and progress states for its two buttons, plus
 * the outcome messages. With AddToEndSingleStrategy, Moxy keeps only the latest call of each
 * command and replays them when a view attaches, so a recreated screen gets its last state.
 */
package pd

import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import com.server.auditor.ssh.client.widget.ProgressButton
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The student-offer screen: a link button, a trial (skip) button and one message line. */
@StateStrategyType(AddToEndSingleStrategy::class)
interface IntroductoryOfferFreeForStudentsView : MvpView {
    fun setupView()
    fun setLinkEnabled(enabled: Boolean)
    fun setLinkProgressState(state: ProgressButton.State)
    fun setTrialEnabled(enabled: Boolean)
    fun setTrialProgressState(state: ProgressButton.State)
    fun showGranted(granted: IntroductoryOfferGranted)
    fun showLinked(username: String?)
    fun showAccessDenied()
    fun showLinkFailed()
    fun showNoInternetError()
    fun showUnknownError()
    fun showError(code: Int)
}
