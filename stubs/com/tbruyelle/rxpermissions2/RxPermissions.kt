// Stand-in for the RxPermissions library (not served by Maven Central): runtime permission requests as Observables.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class RxPermissions(private val activity: FragmentActivity) {

    fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    // Emits once: true when every permission is granted.
    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "rxpermissions#${System.identityHashCode(emitter)}",
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { grants ->
            launcher.unregister()
            emitter.onNext(grants.isNotEmpty() && grants.values.all { it })
            emitter.onComplete()
        }
        // This always asks, even for permissions already granted, and emits false for an empty
        // request. RxPermissions skips granted ones and throws when given none.
        launcher.launch(arrayOf(*permissions))
    }
}
