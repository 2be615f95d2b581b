package com.galbevo.dorrerix.entity

/** The server's newest version: [isUpdate] 1 suggests the update, 2 asks for it every launch. */
data class UpdateInfo(
    val version: Int = 0,
    val isUpdate: Int = 0,
    val downloadUrl: String = ""
)
