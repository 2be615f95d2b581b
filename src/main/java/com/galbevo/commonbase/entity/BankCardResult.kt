/*
 * Bank card details with every field defaulting to empty; only bankId can be reassigned.
 */
package com.galbevo.commonbase.entity

data class BankCardResult(var bankId: String = "",
                          val bankName: String = "",
                          val bankcardNo: String = "",
                          val binNum: String = "",
                          val bankCode: String = "")
