/*
 * Drives the onboarding survey and the offers it leads to under Robolectric, advancing the main
 * looper's clock by hand so the delayed steps can be checked in between. Answers are given by
 * clicking RadioGroup children. Outcomes are read from the offer message, the loading view and the
 * ProgressButton states. SubscriptionRepository and GitHubLinkGateway return fixed answers set by
 * static setters; these answers last for the whole process, so the After hook restores the Starter
 * user and the Canceled link result.
 */
package com.server.auditor.ssh.client.presenters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.UserType;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.widget.ProgressButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import ci.GitHubLinkGateway;
import di.SubscriptionRepository;
import kg.LinkGitHubAccountInteractor;

@RunWith(RobolectricTestRunner.class)
public class IntroductoryOfferTest {

    private OnboardingActivity activity;

    @After
    public void resetStandIns() {
        SubscriptionRepository.setAnswer(UserType.Starter.INSTANCE);
        GitHubLinkGateway.setAnswer(LinkGitHubAccountInteractor.Result.Canceled.INSTANCE);
    }

    private void start() {
        activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
    }

    /**
     * idleFor runs every main-looper task due within ms of simulated time, so 0 runs only the work
     * that is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * option is the child index within the group. idle(0) then runs the work that the click
     * posted.
     */
    private void answer(int group, int option) {
        ((RadioGroup) activity.findViewById(group)).getChildAt(option).performClick();
        idle(0);
    }

    private int progress(int bar) {
        return ((ProgressBar) activity.findViewById(bar)).getProgress();
    }

    private String message() {
        return ((TextView) activity.findViewById(R.id.offer_message)).getText().toString();
    }

    private void click(int id, long ms) {
        activity.findViewById(id).performClick();
        idle(ms);
    }

    private ProgressButton button(int id) {
        return activity.findViewById(id);
    }

    /** Work, few devices, terminal: the Starter's trial request is refused. */
    @Test
    public void surveyAsksForTrialAndShowsRefusal() {
        // Each answered question fills its own progress bar to 100.
        start();
        answer(R.id.survey_app_usage, 1);
        answer(R.id.survey_devices, 0);
        assertEquals(100, progress(R.id.survey_app_usage_progress));
        assertEquals(100, progress(R.id.survey_devices_progress));
        // The flag is set just before the last answer. At the end it is read back with a default
        // of true, so the test passes only if the refusal actually stored false.
        AppSettings.getInstance().setTrialOffered(true);
        answer(R.id.survey_tools, 0);
        assertEquals(100, progress(R.id.survey_tools_progress));
        // At 700 ms the loading view is shown; after 500 ms more (1200 ms in all) it is gone and
        // the refusal message is set.
        idle(700);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.survey_loading).getVisibility());
        idle(500);
        assertEquals(View.GONE, activity.findViewById(R.id.survey_loading).getVisibility());
        assertEquals(activity.getString(R.string.offer_not_available), message());
        assertFalse(AppSettings.getInstance().getPreferences().getBoolean("trial_offered", true));

        // Retry shows the loading view again, and after that the back press is expected to finish
        // the activity.
        click(R.id.offer_retry, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.survey_loading).getVisibility());
        idle(500);
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    /** A pro user gets the error without a trial request; the education answer opens the student offer. */
    @Test
    public void surveyBranchesOnUserTypeAndEducation() {
        // With a Pro user the message is already there after 700 ms and the loading view is gone,
        // so no trial request is waited on.
        SubscriptionRepository.setAnswer(UserType.Pro.INSTANCE);
        start();
        answer(R.id.survey_tools, 1);
        idle(700);
        assertEquals(activity.getString(R.string.offer_not_available), message());
        assertEquals(View.GONE, activity.findViewById(R.id.survey_loading).getVisibility());

        // The Starter answer must be back in place before openStudentOffer builds a new activity.
        SubscriptionRepository.setAnswer(UserType.Starter.INSTANCE);
        openStudentOffer();
        assertTrue(activity.findViewById(R.id.offer_link) instanceof ProgressButton);
    }

    /**
     * Starts a new activity, answers option 0 for app usage and for tools, then waits 700 ms for
     * the offer to appear.
     */
    private void openStudentOffer() {
        start();
        answer(R.id.survey_app_usage, 0);
        answer(R.id.survey_tools, 0);
        idle(700);
    }

    @Test
    public void studentOfferLinksAndAsksForTrial() {
        // The username is committed before the activity starts; it shows up later in the linked
        // message.
        AppSettings.getInstance().getPreferences().edit().putString("username", "ada").commit();
        openStudentOffer();
        ShadowChoreographer.setPaused(true); // the button's spinner would advance the clock
        // With the default Canceled answer, the click puts the link button into Loading and
        // disables it. After 500 ms the unknown-error message shows and the button is usable
        // again.
        click(R.id.offer_link, 0);
        assertEquals(ProgressButton.State.Loading, button(R.id.offer_link).getState());
        assertFalse(button(R.id.offer_link).isEnabled());
        idle(500);
        assertEquals(activity.getString(R.string.offer_unknown_error), message());
        assertEquals(ProgressButton.State.Normal, button(R.id.offer_link).getState());
        assertTrue(button(R.id.offer_link).isEnabled());

        // A Linked answer gives the linked message, with the stored username filled in.
        GitHubLinkGateway.setAnswer(LinkGitHubAccountInteractor.Result.Linked.INSTANCE);
        click(R.id.offer_link, 500);
        assertEquals(activity.getString(R.string.offer_linked, "ada"), message());

        GitHubLinkGateway.setAnswer(new LinkGitHubAccountInteractor.Result.Success());
        click(R.id.offer_link, 500);
        assertEquals(activity.getString(R.string.offer_education_granted), message());

        // The trial request is expected to end after 500 ms with the error message carrying code
        // 103, and the trial button returns to Normal.
        click(R.id.offer_trial, 0);
        assertEquals(ProgressButton.State.Loading, button(R.id.offer_trial).getState());
        idle(500);
        assertEquals(activity.getString(R.string.offer_error, 103), message());
        assertEquals(ProgressButton.State.Normal, button(R.id.offer_trial).getState());
        assertTrue(button(R.id.offer_trial).isEnabled());

        // Retry repeats the trial request rather than the link: only the trial button goes back to
        // Loading.
        click(R.id.offer_retry, 0);
        assertEquals(ProgressButton.State.Loading, button(R.id.offer_trial).getState());
        assertEquals(ProgressButton.State.Normal, button(R.id.offer_link).getState());
    }
}
