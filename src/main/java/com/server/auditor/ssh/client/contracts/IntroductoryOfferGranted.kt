/*
 * The introductory offer that was granted, education or free trial, as showFreeTrialGranted
 * receives it.
 */
package com.server.auditor.ssh.client.contracts

enum class IntroductoryOfferGranted { Education, FreeTrial }
