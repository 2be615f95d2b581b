package com.galbevo.dorrerix.entity

/** A result of the one-tap sign-in SDK (its JSON): the code, and with a token the request it answers. */
data class VerifyBean(
    val code: String? = null,
    val requestId: String = "",
    val token: String = ""
)
