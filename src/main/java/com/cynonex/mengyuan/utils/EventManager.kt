package com.cynonex.mengyuan.utils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException

/**
 * EventBus front: registering twice, or a subscriber with no @Subscribe method, is let pass.
 */
object EventManager {
    fun register(subscriber: Any) {
        if (EventBus.getDefault().isRegistered(subscriber)) return
        try {
            EventBus.getDefault().register(subscriber)
        } catch (e: EventBusException) {
        }
    }

    fun unregister(subscriber: Any) {
        if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber)
    }

    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }
}
