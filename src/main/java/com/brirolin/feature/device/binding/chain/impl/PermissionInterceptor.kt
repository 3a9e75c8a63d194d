/*
 * Checks fine location permission for the binding flow. If the permission is already granted, it
 * proceeds at once without opening any screen. Otherwise it opens the permission route with the
 * chain's params. It proceeds only when that route returns RESULT_OK and terminates on any other
 * result.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.BindingInterceptor
import com.tg.appcommon.android.TgLogger

class PermissionInterceptor : BindingInterceptor {

    override fun intercept(chain: BindingInterceptor.InterceptorChain) {
        TgLogger.infoWithProcess(TAG, "[intercept] permission start")
        // Only ACCESS_FINE_LOCATION is checked here.
        if (ContextCompat.checkSelfPermission(chain.context, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            chain.proceed(chain.params)
            return
        }
        Router.from(chain.context)
            .to("router://brirolin-ai/binding/permission")
            .withExtras(chain.params)
            .forResult {
                if (it.resultCode == Activity.RESULT_OK) {
                    // The log below runs after proceed returns, so it comes after whatever the
                    // next interceptor does synchronously.
                    chain.proceed(chain.params)
                    TgLogger.infoWithProcess(TAG, "[onActivityResult] permission RESULT_OK")
                } else {
                    TgLogger.infoWithProcess(TAG, "[onActivityResult] permission RESULT_CANCEL")
                    chain.terminate(chain.params)
                }
            }
            .start()
    }

    companion object {
        private const val TAG = "_DeviceBinding__DeviceBindingPermissionInterceptor_"
    }
}
