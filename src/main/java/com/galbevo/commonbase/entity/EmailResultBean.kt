/*
 * Wraps one message string, which callers must pass since it has no default.
 */
package com.galbevo.commonbase.entity

data class EmailResultBean(val msg: String)
