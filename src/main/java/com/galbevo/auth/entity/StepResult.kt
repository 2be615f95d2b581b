package com.galbevo.auth.entity

import com.galbevo.commonbase.entity.CommonEnum

/** The onboarding data saved so far, step by step, with the merchant type chosen. */
data class StepResult(
    val stepOne: StepOne? = null,
    val stepOneExt: StepOneExt? = null,
    val stepTwo: StepTwo? = null,
    val stepThree: StepThree? = null,
    val merchantType: CommonEnum = CommonEnum()
)
