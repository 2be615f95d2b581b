/*
 * Immutable pair of an existence flag and an accompanying non-null message.
 */
package com.galbevo.auth.entity

data class RepeatBean(
    val isExists: Boolean,
    val msg: String
)
