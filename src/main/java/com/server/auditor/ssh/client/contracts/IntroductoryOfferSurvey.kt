package com.server.auditor.ssh.client.contracts

/** The three answers of the introductory-offer survey; each part is complete once answered. */
object IntroductoryOfferSurvey {
    class AppUsageType(val selectedType: IntroductoryOfferSurveyAppUsageType? = null) {
        val isCompleted get() = selectedType != null
    }

    class ManageDevices(val answer: String? = null) {
        val isCompleted get() = answer != null
    }

    class NeededTools(val answer: String? = null) {
        val isCompleted get() = answer != null
    }
}
