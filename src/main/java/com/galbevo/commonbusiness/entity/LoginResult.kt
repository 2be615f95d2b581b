package com.galbevo.commonbusiness.entity

/** The server's answer to a login: the session's token and the merchant it signs in. */
data class LoginResult(
    val token: String = "",
    val id: String = "",
    val code: String = "",
    val status: Int = 0
)
