package app.auth

import android.annotation.TargetApi
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import androidx.fragment.app.FragmentActivity
import settings.Config as DialogHelper
import accounts.AccountInfo
import reason.AuthReason
import reason.DefaultAuthReason
import webauthn.ui.CompletionListener
import webauthn.ui.KeySelectionDialog
import webauthn.ui.SelectionListener
import webauthn.ui.VerificationErrorDialog
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

@TargetApi(23)
class AuthController(private val activity: FragmentActivity) : Authenticator {
    private val dialogHelper = DialogHelper()
    private var inProgress: Boolean = false
    private var reason: AuthReason? = null

    /**
     * Show the dialog to interact with the user to handle login account information.
     * @param list the account list
     * @param isRegistration whether the selection must be confirmed with the device credential
     * @return the selected login account
     */
    override suspend fun authenticate(
        list: List<AccountInfo>,
        isRegistration: Boolean
    ): AccountInfo? {
        // The coroutine stays suspended until a handler below, or a callback given the
        // continuation, resumes it. Dialogs must be shown on the UI thread, so the work is posted
        // there.
        return suspendCoroutine {
            inProgress = true
            // Cleared on every call so that a reason left from an earlier authentication cannot
            // fail this one.
            reason = null
            activity.runOnUiThread(
                AuthTask(
                    list,
                    this@AuthController,
                    isRegistration,
                    it
                )
            )
        }
    }

    /**
     * Store the given [AuthReason] instance, used to fail the pending authentication.
     * @param reason the instance of [AuthReason]
     */
    override fun setReason(reason: AuthReason) {
        this.reason = reason
    }

    /**
     * Get whether the dialog is open.
     * @return true while an authentication is in progress
     */
    override fun isOpen(): Boolean {
        // Set in authenticate and cleared only by the non-z path of handleResult or by
        // finishWithReason.
        return inProgress
    }

    companion object {
        private val TAG = AuthController::class.simpleName

        // The registration that waits for the device credential confirmation (request code 6749).
        private var pending: ((Boolean) -> Unit)? = null

        /**
         * Hands the host activity's onActivityResult on to the authentication that waits for it.
         */
        @JvmStatic
        fun onActivityResult(requestCode: Int, resultCode: Int) {
            if (requestCode == 6749) pending?.also { pending = null }?.invoke(resultCode == Activity.RESULT_OK)
        }

        private fun handleResult(
            controller: AuthController,
            z: Boolean,
            accountInfo: AccountInfo?,
            continuation: Continuation<AccountInfo?>
        ) {
            // When z is true the continuation is not resumed here and inProgress stays true. The
            // prompt's outcome is delivered to the activity's onActivityResult under request code
            // 6749, which hands it on to AuthController.onActivityResult.
            if (z) {
                val keyguardManager =
                    controller.activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                // Credential confirmation needs a secure lock screen. Without one, the error
                // dialog is shown and its KeyguardCallback receives the continuation instead.
                if (!keyguardManager.isKeyguardSecure) {
                    val errorDialog = VerificationErrorDialog(controller.dialogHelper!!)
                    errorDialog.show(
                        controller.activity,
                        "Currently, keyguard is not set", KeyguardCallback(controller, continuation)
                    )
                    return
                }
                val promptIntent = keyguardManager.createConfirmDeviceCredentialIntent(
                    "Device Authentication",
                    "Authenticate to handle account information"
                )
                pending = { confirmed ->
                    if (confirmed) handleResult(controller, false, accountInfo, continuation)
                    else finishWithReason(controller, continuation)
                }
                // request code of the device credential confirmation
                controller.activity.startActivityForResult(promptIntent, 6749)
            } else {
                controller.inProgress = false
                continuation.resumeWith(
                    if (controller.reason != null) {
                        Result.failure(controller.reason!!.res)
                    } else {
                        Result.success(accountInfo)
                    }
                )
            }
        }

        private fun finishWithReason(
            controller: AuthController,
            continuation: Continuation<AccountInfo?>
        ) {
            controller.inProgress = false
            continuation.resumeWithException(
                if (controller.reason != null) {
                    controller.reason!!.res
                } else {
                    DefaultAuthReason()
                }
            )
        }
    }

    /**
     * Fails the pending authentication once the "keyguard is not set" error dialog is closed.
     */
    private class KeyguardCallback(
        private val controller: AuthController,
        private val continuation: Continuation<AccountInfo?>
    ) : CompletionListener {
        override fun onComplete() {
            finishWithReason(controller, continuation)
        }
    }

    /**
     * Run ui task which is to create the dialog to choose from the account list and run the callback according to the selection result.
     * @constructor
     *
     * @param list list of logins
     * @param controller the local authentication instance
     * @param isRegistration whether is finished by keyguard
     */
    private class AuthTask(
        private val list: List<AccountInfo>,
        private val controller: AuthController,
        private val isRegistration: Boolean,
        private val continuation: Continuation<AccountInfo?>
    ) : Runnable {

        override fun run() {
            // With a single account there is nothing to choose, so the selection dialog is
            // skipped.
            if (list.size == 1) {
                handleResult(controller, isRegistration, list[0], continuation)
                return
            }

            val listDialog = KeySelectionDialog(controller.dialogHelper!!)
            listDialog.show(
                controller.activity, list,
                AuthCallback(
                    controller, isRegistration,
                    continuation
                )
            )
        }

        /**
         * Choose callback on different selection result.
         * @constructor
         *
         * @param controller the local authentication instance
         * @param isRegistration whether is finished by keyguard
         * @param continuation the continuation reference
         */
        private class AuthCallback(
            private val controller: AuthController,
            private val isRegistration: Boolean,
            private val continuation: Continuation<AccountInfo?>
        ) :
            SelectionListener {
            override fun onSelected(accountInfo: AccountInfo) {
                handleResult(controller, isRegistration, accountInfo, continuation)
            }

            override fun onCancel() {
                finishWithReason(controller, continuation)
            }
        }
    }
}
