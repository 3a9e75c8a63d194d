/*
 * Factory that returns a new instance of the requested account helper on every call; nothing is
 * cached or shared between callers.
 */
package com.brirolin.core.builtin.account

object AccountModule {
    fun newPasswordManager(): PasswordManager {
        return PasswordManager()
    }
    fun newCaptchaHelper(): CaptchaHelper {
        return CaptchaHelper()
    }
    fun newRegisterManager(): RegisterManager {
        return RegisterManager()
    }
    fun newAccountSession(): AccountSession {
        return AccountSession()
    }
    fun newProfileManager(): ProfileManager {
        return ProfileManager()
    }
}
