/*
 * Turns a JSON object into the success and active flags.
 */
package com.garrirex.messenger.Module

import kotlin.jvm.JvmStatic

import org.json.JSONObject

data class GetLocationPermissionResponse(val isSuccess: Boolean, val isActive: Boolean) {

    companion object {

        @JvmStatic
        fun from(jo: JSONObject): GetLocationPermissionResponse {
            // getBoolean throws JSONException when either key is missing or its value is not a
            // boolean.
            val isSuccess = jo.getBoolean("success")
            val isActive = jo.getBoolean("active")
            return GetLocationPermissionResponse(isSuccess, isActive)
        }
    }
}
