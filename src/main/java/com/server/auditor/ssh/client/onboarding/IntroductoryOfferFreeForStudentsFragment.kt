/*
 * Shows the student offer and reflects the state its Moxy presenter pushes to it. setupView wires
 * the two progress buttons and the retry control to presenter calls. The presenter then enables
 * each button, switches its spinner and reports outcomes through a single message line. Success
 * messages hide retry, while error messages keep it visible so retryLastRequest can be tried
 * again.
 */
package com.server.auditor.ssh.client.onboarding

import android.view.View
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import com.server.auditor.ssh.client.presenters.IntroductoryOfferFreeForStudentsPresenter
import com.server.auditor.ssh.client.widget.ProgressButton
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import pd.IntroductoryOfferFreeForStudentsView

class IntroductoryOfferFreeForStudentsFragment : MvpAppCompatFragment(R.layout.introductory_offer_students),
    IntroductoryOfferFreeForStudentsView {

    private val presenter by moxyPresenter { IntroductoryOfferFreeForStudentsPresenter() }

    /**
     * Looks up a view in the fragment's own view and throws if the view is not created or the id
     * is absent, so these methods may run only while the view exists.
     */
    private fun <T : View> v(id: Int): T = requireView().findViewById<T>(id)!!

    private fun button(id: Int) = v<ProgressButton>(id)

    /**
     * retry defaults to true, so every error method shows the retry control without passing it.
     */
    private fun message(text: String, retry: Boolean = true) {
        v<TextView>(R.id.offer_message).text = text
        v<View>(R.id.offer_retry).visibility = if (retry) View.VISIBLE else View.GONE
    }

    override fun setupView() {
        button(R.id.offer_link).setOnClickListener { presenter.onLinkGitHubAccountButtonClicked() }
        button(R.id.offer_trial).setOnClickListener { presenter.onSkipButtonClicked() }
        v<View>(R.id.offer_retry).setOnClickListener { presenter.retryLastRequest() }
    }

    override fun setLinkEnabled(enabled: Boolean) { button(R.id.offer_link).isEnabled = enabled }

    override fun setLinkProgressState(state: ProgressButton.State) { button(R.id.offer_link).state = state }

    override fun setTrialEnabled(enabled: Boolean) { button(R.id.offer_trial).isEnabled = enabled }

    override fun setTrialProgressState(state: ProgressButton.State) { button(R.id.offer_trial).state = state }

    override fun showGranted(granted: IntroductoryOfferGranted) = message(getString(
        if (granted == IntroductoryOfferGranted.Education) R.string.offer_education_granted
        else R.string.offer_trial_granted), false)

    override fun showLinked(username: String?) = message(getString(R.string.offer_linked, username), false)

    override fun showAccessDenied() = message(getString(R.string.offer_access_denied))

    override fun showLinkFailed() = message(getString(R.string.offer_link_failed))

    override fun showNoInternetError() = message(getString(R.string.offer_no_internet))

    override fun showUnknownError() = message(getString(R.string.offer_unknown_error))

    override fun showError(code: Int) = message(getString(R.string.offer_error, code))
}
