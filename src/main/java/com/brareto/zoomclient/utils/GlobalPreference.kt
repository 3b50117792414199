/*
 * Keeps app settings and the signed-in user's data in one private SharedPreferences file, which
 * each call reopens from the injected context. Setters write through an editor with apply, and
 * getters read with fixed defaults. The user is stored as Gson JSON under a single key and rebuilt
 * on each read, so login must run before user is read. logout clears only the session keys. Two
 * helpers turn a language code or a flag into 0 or 1.
 */
package com.brareto.zoomclient.utils

import android.content.Context

import com.brareto.zoomclient.data.model.LoginModel
import com.google.gson.Gson

import javax.inject.Inject

class GlobalPreference @Inject constructor(
    context: Context
) {
    private var mInstance: GlobalPreference? = null
    private var mCtx: Context = context
    /**
     * Name of the single preferences file that every method here opens with MODE_PRIVATE.
     */
    private val SHARED_PREF_KEY = "shared_key"
    private val USER_LOGGED = "user_logged"
    private val USER_TOKEN = "user_token"
    private val APP_LANGUAGE = "app_language"
    private val USER_TYPE = "user_type"
    private val USER_ID = "user_id"
    private val APP_NOTIFICATION = "app_notification"

    /*notification screen*/
    val START_NOTIFICATION_SCREEN = "start_notification_screen"

    fun setAppLanguage(lang: String) {
        val sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString(APP_LANGUAGE, lang)
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value.
        editor.apply()
    }

    val appLanguage: String get() {
        val sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE)
        // Falls back to "ar" when no language was ever saved.
        return sharedPreferences.getString(APP_LANGUAGE, "ar")!!
    }

    /**
     * Any casing of "en" gives 1, for example "EN" gives 1, while "ar" or any other code gives 0.
     */
    fun getAppLanguage(lang: String): Int {
        return if (lang.equals("en", ignoreCase = true)) {
            1
        } else 0
    }

    fun login(user: LoginModel) {
        val gson = Gson()
        val sharedPreferences =
            mCtx.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // The whole LoginModel is serialized to one JSON string, so each login replaces the
        // previous user entirely.
        editor.putString(USER_LOGGED, gson.toJson(user))
        editor.apply()
    }

    fun logout() {
        val sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // Removes only the session keys; the language and notification settings stay after logout.
        editor.remove(USER_LOGGED)
        editor.remove(USER_TOKEN)
        editor.remove(USER_TYPE)
        editor.apply()
    }

    fun isUserLogged(): Boolean {
        // A missing key yields a null string, which Gson parses to null, so this is true only once
        // login has stored a user.
        return Gson().fromJson(
            mCtx.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE)
                .getString(USER_LOGGED, null), LoginModel::class.java
        ) != null
    }


    val user: LoginModel get() {
        val sharedPreferences =
            mCtx.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE)
        val gson = Gson()
        return gson.fromJson(sharedPreferences.getString(USER_LOGGED, null), LoginModel::class.java)
    }

    fun setUserType(type: Int) {
        val sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putInt(USER_TYPE, type)
        editor.apply()
    }

    val userType: Int get() {
        return mCtx.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE)
            .getInt(USER_TYPE, 1)
    }

    fun setNotificationAccess(isEnabled: Boolean?) {
        val sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean(
            APP_NOTIFICATION,
            isEnabled ?: throw NullPointerException()
        )
        editor.apply()
    }

    fun isNotificationEnabled(): Boolean {
        val sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE)
        // Notifications count as enabled until they are explicitly turned off.
        return sharedPreferences.getBoolean(APP_NOTIFICATION, true)
    }

    fun getNotificationAccess(isNotificationAccess: Boolean): Int {
        return if (isNotificationAccess) {
            1
        } else 0
    }
}
