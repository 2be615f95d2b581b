package com.galbevo.dorrerix.entity

/** A common question about SVIP and its answer. */
data class QuestionListBean(
    val question: String = "",
    val answer: String = ""
)
