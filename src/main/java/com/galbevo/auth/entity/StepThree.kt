package com.galbevo.auth.entity

/** The credit card step. */
data class StepThree(val creditCardNo: String? = null)
