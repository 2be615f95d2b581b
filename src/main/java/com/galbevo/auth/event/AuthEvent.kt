package com.galbevo.auth.event

/**
 * Posted on EventBus by the onboarding steps: [action] 0 when [step] is done (the next step
 * follows), 1 to go back from [step]. [name] carries a renewed ID card's name.
 */
class AuthEvent(val action: Int, val step: Int) {
    var name: String? = null
}
