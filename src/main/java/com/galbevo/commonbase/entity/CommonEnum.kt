/*
 * A name and id pair defaulting to empty and zero, Serializable for Bundle extras.
 */
package com.galbevo.commonbase.entity

import java.io.Serializable

data class CommonEnum(var name: String = "",
                      var id: Int = 0) : Serializable
