/*
 * Keeps typed reads and writes in one private SharedPreferences file. The session token is stored
 * under TOKEN, and a non-empty token is what counts as logged in.
 */
package com.galbevo.commonbase.util

import android.content.Context
import android.content.SharedPreferences
import com.galbevo.commonbase.base.BaseApplication

/**
 * The app's key-value store (one SharedPreferences file). A missing string reads as "".
 */
object SpUtils {
    private const val FILE = "dorrerix_sp"
    private const val TOKEN = "TOKEN"

    /**
     * Fetched again on every access from BaseApplication.instance, which throws while that is
     * null.
     */
    private val sp: SharedPreferences
        get() = BaseApplication.instance!!.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(key: String): String = sp.getString(key, null) ?: ""

    /**
     * apply() writes in the background. A null value removes the key, which then reads back as "".
     */
    @JvmStatic
    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    @JvmStatic
    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    @JvmStatic
    fun getInt(key: String, def: Int): Int = sp.getInt(key, def)

    @JvmStatic
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    @JvmStatic
    fun getLong(key: String, def: Long): Long = sp.getLong(key, def)

    @JvmStatic
    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    @JvmStatic
    fun saveToken(token: String?) = putString(TOKEN, token)

    @JvmStatic
    fun getToken(): String = getString(TOKEN)

    /**
     * True once a non-empty token is saved; saving null or "" makes this false.
     */
    @JvmStatic
    fun isLoggedIn(): Boolean = getToken().isNotEmpty()
}
