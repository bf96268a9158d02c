/*
 * The survey's app-usage answer, education or work; AppUsageType holds it, and it is null until
 * one is chosen.
 */
package com.server.auditor.ssh.client.contracts

sealed class IntroductoryOfferSurveyAppUsageType {
    object Education : IntroductoryOfferSurveyAppUsageType()
    object Work : IntroductoryOfferSurveyAppUsageType()
}
