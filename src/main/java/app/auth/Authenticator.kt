package app.auth

import accounts.AccountInfo
import reason.AuthReason

/**
 * Lets the user pick, and confirm, the login account of a FIDO2 operation.
 */
interface Authenticator {
    suspend fun authenticate(list: List<AccountInfo>, isRegistration: Boolean): AccountInfo?

    fun setReason(reason: AuthReason)

    fun isOpen(): Boolean
}
