/*
 * Wraps two callback-based user API calls in RxJava Singles and chains them. register posts the
 * registration and saves the returned user to preferences. It then fetches a custom Firebase
 * token, signs in to FirebaseAuth with it, and saves the token. The resulting Single emits that
 * token.
 */
@file:JvmName("RxApiUtilKt")

package com.garrirex.messenger.Utils

import android.app.Activity
import android.content.Context

import com.garrirex.messenger.Api.ApiUserCallback
import com.garrirex.messenger.Interface.ApiCallBacks
import com.garrirex.messenger.Module.User
import com.google.firebase.auth.FirebaseAuth

import io.reactivex.Single

import org.json.JSONObject

fun register(
    activity: Activity,
    email: String,
    firstName: String,
    lastName: String,
    nickName: String,
    gender: Boolean,
    verification: String,
    birthday: Long,
    photoUrl: String,
    callback: ApiCallBacks
): Single<String> {
    // flatMap starts the token request only after registration emits a user. A registration error
    // skips sign-in entirely.
    return registerImpl(activity, email, firstName, lastName, nickName, gender, verification, birthday, photoUrl, callback)
        .flatMap { signInFirebaseImpl(activity) }
}

private fun registerImpl(
    activity: Activity,
    email: String,
    firstName: String,
    lastName: String,
    nickName: String,
    gender: Boolean,
    verification: String,
    birthday: Long,
    photoUrl: String,
    callback: ApiCallBacks
): Single<User> {
    return Single.create {
        ApiUserCallback.getInstance().postRegister(activity, email, firstName, lastName, nickName, gender, verification, birthday, photoUrl, object : ApiCallBacks {
            override fun onSuccess(task: Int, data: Any?) {
                val jo = (data as JSONObject)
                // The response counts as a success only when "success" is present and true.
                // Anything else fails the Single with a RuntimeException that has no message.
                if (jo.has("success") && jo.optBoolean("success"))  {
                    val user = User(jo.optJSONObject("user"))
                    // The user is saved before it is emitted, so code downstream can read it from
                    // preferences.
                    SharedPreferenceUtils.saveUserToPreferences(activity, user)
                    it.onSuccess(user)
                } else {
                    it.onError(RuntimeException())
                }
            }

            override fun onFailure(task: Int, data: Any?, context: Context?) {
                // A request failure is reported to the caller's callback, not to this Single, so
                // the Single emits nothing in that case.
                callback.onFailure(task, data, context)
            }
        })
    }
}

private fun signInFirebaseImpl(activity: Activity): Single<String> {
    return Single.create {
        ApiUserCallback.getInstance().getFirebaseToken(activity, object : ApiCallBacks {
            override fun onSuccess(task: Int, data: Any?) {
                val jo = data as JSONObject
                // A missing "token" key is not rejected here. Sign-in runs with whatever optString
                // returns.
                val token = jo.optString("token")
                // Firebase Authorization
                val firebaseAuth = FirebaseAuth.getInstance()
                firebaseAuth.signInWithCustomToken(token)
                    .addOnCompleteListener(activity) { task ->
                        if (task.isSuccessful) {
                            // The token is saved only after the Firebase sign-in succeeds.
                            SharedPreferenceUtils.setFirebaseUserToken(activity, token)
                            it.onSuccess(token)
                        } else {
                            // A failed task that carries no exception leaves the Single without
                            // any emission.
                            task.exception?.run { it.onError(this) }
                        }
                    }
            }

            override fun onFailure(task: Int, data: Any?, context: Context?) {
                // Any failure of the token request becomes a RuntimeException, and the response
                // data and context are dropped.
                it.onError(RuntimeException(""))
            }
        })
    }
}
