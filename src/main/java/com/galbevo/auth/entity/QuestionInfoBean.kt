/*
 * Mutable title and content text pair; both strings are non-null and reassignable.
 */
package com.galbevo.auth.entity

data class QuestionInfoBean(
    var title: String,
    var content: String
)
