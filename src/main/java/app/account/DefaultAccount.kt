/*
 * Implements IAccount as a stateless singleton. It reads live values from Account, PluginRely and
 * TtsFreeDurationManager on each call and otherwise returns fixed defaults or does nothing.
 * Because nothing is cached here, every answer reflects those shared sources at the moment of the
 * call. appendParams is how the account's identifiers reach outgoing request parameters, with each
 * value passed through encodeValue before it is stored.
 */
package app.account

import com.torbedor.app.account.api.IAccount
import com.torbedor.app.account.api.IAccountStatusListener
import com.torbedor.app.net.encodeValue
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.plugin.PluginRely
import control.TtsFreeDurationManager
import org.json.JSONObject

object DefaultAccount : IAccount {
    /**
     * Skips null or empty values, so no blank entry is added. An existing entry under k stays as
     * it was in that case and is replaced otherwise.
     */
    private fun MutableMap<String, String>.putIfNotEmpty(k: String, v: String?) {
        if (!v.isNullOrEmpty()) put(k, v.encodeValue())
    }

    override fun <T> putExtra(key: String, o: T) {
        TODO("这里有问题，value应该可空，方便数据的删除，后续再实现")
    }

    override fun <T> getExtra(key: String): T {
        TODO("这里有问题，不应该返回T，后续再实现")
    }

    override fun onLogout(logout: Boolean) {
    }

    override fun isListenUnlocked(): Boolean {
        return TtsFreeDurationManager.getInstance().isListenUnlocked(false)
    }

    override fun getUserId(): String {
        return ""
    }

    override fun getAvatarUrl(): String = ""

    override fun getLoginBy(): IAccount.AccountLoginBy = IAccount.AccountLoginBy.NONE

    override fun getAccountList(): List<IAccount.AccountInfo> {
        return emptyList()
    }

    override fun getStatus(): IAccount.AccountStatus {
        return IAccount.AccountStatus.NONE
    }

    override fun addStatusListener(listener: IAccountStatusListener) {
        TODO("后续实现")
    }

    override fun removeStatusListener(listener: IAccountStatusListener) {
    }

    /**
     * Returns the user name from PluginRely, the same value as getName, so calling init has no
     * side effects here.
     */
    override fun init(): String? {
        return getName()
    }

    override fun getName(): String = PluginRely.getUserName()

    override fun getNick(): String = Account.getInstance().nickname

    override fun getToken(): String {
        return ""
    }

    override suspend fun refresh() {
    }

    /**
     * Adds up to four entries from the shared Account instance. A missing zyeid, key or user name
     * simply leaves that parameter out, while rgt is always written because its literal is
     * non-empty.
     */
    override fun appendParams(params: MutableMap<String, String>) {
        val account = Account.getInstance()
        params.putIfNotEmpty("zyeid", account.zyeid)
        params.putIfNotEmpty("kt", account.userKey)
        params.putIfNotEmpty("usr", account.userName)
        params.putIfNotEmpty("rgt", "7")
    }

    override fun updateFromJson(json: JSONObject) {
    }

}
