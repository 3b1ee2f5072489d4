@file:JvmName("BundleKt")

package com.garrirex.messenger.Utils

import android.os.Bundle

import com.garrirex.messenger.Module.Child

/**
 * The same keys as the Intent extensions in IntentKt: Child.TAG and "is_new_member".
 */
fun Bundle.putChild(child: Child) {
    putParcelable(Child.TAG, child)
}

/**
 * Null when the bundle carries no child.
 */
fun Bundle.getChild(): Child? {
    return getParcelable(Child.TAG)
}

fun Bundle.clearChild() {
    remove(Child.TAG)
}

fun Bundle.putIsNewMember(isNewMember: Boolean) {
    putBoolean("is_new_member", isNewMember)
}

fun Bundle.isNewMember(): Boolean {
    return getBoolean("is_new_member", false)
}
