package com.server.auditor.ssh.client.app

import di.SubscriptionRepository

/** What the subscription and account gateways are built from. */
object AppContainer {
    /** The account the requests are made for. */
    val dependencies: AppSettings get() = AppSettings.getInstance()
    /** Base addresses of the remote services; the stand-ins in stubs/ reach none. */
    val baseItemList = emptyList<String>()
    val subscriptionRepository = SubscriptionRepository()
}
