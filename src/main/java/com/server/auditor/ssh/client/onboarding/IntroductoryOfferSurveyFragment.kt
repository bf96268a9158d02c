/*
 * Runs the introductory survey as a passive view of its Moxy presenter. The three radio groups
 * send the checked answer to the presenter: the first as education or work, the other two as the
 * chosen button's text. Retry and system Back are forwarded as well. In turn the presenter sets
 * the progress bars, the loading indicator and a message line with optional retry, switches to the
 * student offer or closes the activity.
 */
package com.server.auditor.ssh.client.onboarding

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurvey
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurveyAppUsageType
import com.server.auditor.ssh.client.presenters.IntroductoryOfferSurveyScreenPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import pd.IntroductoryOfferSurveyView

class IntroductoryOfferSurveyFragment : MvpAppCompatFragment(R.layout.introductory_offer_survey),
    IntroductoryOfferSurveyView {

    private val presenter by moxyPresenter { IntroductoryOfferSurveyScreenPresenter() }

    // Listens from here on, so the answers a recreated view restores are not sent again.
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Only the education button maps to Education; any other checked button in this group is
        // sent as Work.
        onAnswer(R.id.survey_app_usage) { id, _ ->
            presenter.onAppUsageTypeSelected(IntroductoryOfferSurvey.AppUsageType(
                if (id == R.id.survey_education) IntroductoryOfferSurveyAppUsageType.Education
                else IntroductoryOfferSurveyAppUsageType.Work))
        }
        onAnswer(R.id.survey_devices) { _, text ->
            presenter.onManageDevicesSelected(IntroductoryOfferSurvey.ManageDevices(text))
        }
        onAnswer(R.id.survey_tools) { _, text ->
            presenter.onNeededToolsSelected(IntroductoryOfferSurvey.NeededTools(text))
        }
        v<View>(R.id.offer_retry).setOnClickListener { presenter.retryLastRequest() }
        // Tied to viewLifecycleOwner, so the callback goes away with the view and a recreated view
        // adds just one. Since it is enabled, Back goes to the presenter instead of the default
        // handling.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() = presenter.onBackButtonPressed()
            })
    }

    private fun <T : View> v(id: Int): T = requireView().findViewById<T>(id)!!

    private fun onAnswer(groupId: Int, onChecked: (Int, String) -> Unit) {
        val group = v<RadioGroup>(groupId)
        // The checked id is resolved to its button within the same group to read the label sent as
        // the answer.
        group.setOnCheckedChangeListener { _, id ->
            onChecked(id, group.findViewById<RadioButton>(id)!!.text.toString())
        }
    }

    private fun bar(id: Int) = v<ProgressBar>(id)

    private fun show(id: Int, shown: Boolean) {
        v<View>(id).visibility = if (shown) View.VISIBLE else View.GONE
    }

    private fun message(text: Int, retry: Boolean) {
        v<TextView>(R.id.offer_message).setText(text)
        show(R.id.offer_retry, retry)
    }

    override fun showSurvey() = show(R.id.survey_form, true)

    override fun initAppUsageProgress(max: Int) { bar(R.id.survey_app_usage_progress).max = max }

    override fun initManageDevicesProgress(max: Int) { bar(R.id.survey_devices_progress).max = max }

    /**
     * Sets the maximum of the tools progress bar, the counterpart of the two init methods above.
     */
    override fun setNeededToolsProgress(max: Int) { bar(R.id.survey_tools_progress).max = max }

    override fun setAppUsageProgress(progress: Int) { bar(R.id.survey_app_usage_progress).progress = progress }

    override fun setManageDevicesProgress(progress: Int) { bar(R.id.survey_devices_progress).progress = progress }

    /**
     * Moves the tools progress bar.
     */
    override fun setProgress(progress: Int) { bar(R.id.survey_tools_progress).progress = progress }

    override fun showLoading() = show(R.id.survey_loading, true)

    override fun hideLoading() = show(R.id.survey_loading, false)

    /**
     * The granted kind is not used; the trial message is shown either way, without retry.
     */
    override fun showFreeTrialGranted(granted: IntroductoryOfferGranted) = message(R.string.offer_trial_granted, false)

    override fun showError() = message(R.string.offer_not_available, true)

    override fun showNoInternet() = message(R.string.offer_no_internet, true)

    override fun showRetry() = message(R.string.offer_unknown_error, true)

    override fun showEducation() {
        // Replaces the survey in android.R.id.content, where OnboardingActivity adds it, without a
        // back stack entry, so Back does not bring the survey back.
        parentFragmentManager.beginTransaction()
            .replace(android.R.id.content, IntroductoryOfferFreeForStudentsFragment()).commit()
    }

    override fun closeScreen() = requireActivity().finish()
}
