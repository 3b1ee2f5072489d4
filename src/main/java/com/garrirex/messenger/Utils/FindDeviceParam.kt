/*
 * Bundles an activity, child, target user and two string lists so they can be passed as one value.
 */
package com.garrirex.messenger.Utils

import android.app.Activity

import com.garrirex.messenger.Module.Child
import com.garrirex.messenger.Module.User

import java.util.ArrayList

data class FindDeviceParam(
    val activity: Activity,
    val child: Child,
    val targetUser: User,
    val targetDeviceList: ArrayList<String>,
    val targetDeviceProdtNames: ArrayList<String>
)
