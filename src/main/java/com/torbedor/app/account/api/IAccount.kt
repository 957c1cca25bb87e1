/*
 * The contract for the signed-in account service. Callers reach an implementation through
 * AccountProvider.get, which may return null, and use it for identity, login state, status
 * listeners and request parameters.
 */
package com.torbedor.app.account.api

import org.json.JSONObject

/** The signed-in account (route "/main/account/account/"). */
interface IAccount {
    enum class AccountLoginBy { NONE }
    enum class AccountStatus { NONE }
    interface AccountInfo

    fun <T> putExtra(key: String, o: T)
    /**
     * The extra's type comes from the caller's T with no check here, so reading with the wrong
     * type fails only where the value is used.
     */
    fun <T> getExtra(key: String): T
    fun onLogout(logout: Boolean)
    fun isListenUnlocked(): Boolean
    fun getUserId(): String
    fun getAvatarUrl(): String
    fun getLoginBy(): AccountLoginBy
    fun getAccountList(): List<AccountInfo>
    fun getStatus(): AccountStatus
    fun addStatusListener(listener: IAccountStatusListener)
    fun removeStatusListener(listener: IAccountStatusListener)
    fun init(): String?
    fun getName(): String
    fun getNick(): String
    fun getToken(): String
    /**
     * This suspends, so it must be called from a coroutine.
     */
    suspend fun refresh()
    /**
     * Takes a mutable map so the account can add its fields to a request's parameters in place.
     */
    fun appendParams(params: MutableMap<String, String>)
    fun updateFromJson(json: JSONObject)
}

interface IAccountStatusListener
