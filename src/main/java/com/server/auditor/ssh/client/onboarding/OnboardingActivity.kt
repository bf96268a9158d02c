/*
 * Hosts the introductory offer screens and is started for a result under the caller's request
 * code.
 */
package com.server.auditor.ssh.client.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The introductory offer: the survey first, then the student offer when the survey shows education. */
class OnboardingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a first creation adds the survey; after recreation the fragment manager restores
        // whichever offer screen was shown, so none is added twice.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, IntroductoryOfferSurveyFragment()).commit()
        }
    }

    companion object {
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, OnboardingActivity::class.java), requestCode)
        }
    }
}
