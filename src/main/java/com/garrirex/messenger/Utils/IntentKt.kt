/*
 * Adds typed Intent helpers that read and write the home tab, child and new-member extras under
 * fixed keys.
 */
@file:JvmName("IntentKt")

package com.garrirex.messenger.Utils

import android.content.Intent

import com.garrirex.messenger.Module.Child

fun Intent.putHomeTab(tab: String) {
    putExtra("home_tab", tab)
}

fun Intent.putChild(child: Child): Intent {
    return putExtra(Child.TAG, child)
}

fun Intent.getChild(): Child? {
    // Returns null when the intent has no extras. Otherwise it calls the Bundle extension of the
    // same name.
    return extras?.getChild()
}

fun Intent.clearChild(): Unit? {
    // Returns null and does nothing when there are no extras.
    return extras?.clearChild()
}


fun Intent.putIsNewMember(isNewMember: Boolean) {
    putExtra("is_new_member", isNewMember)
}

fun Intent.isNewMember(): Boolean {
    // Treats missing extras as not a new member.
    return extras?.isNewMember() ?: false
}
