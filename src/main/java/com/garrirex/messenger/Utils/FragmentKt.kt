/*
 * Lets a Fragment open either shared dialog by passing every argument unchanged to the matching
 * FragmentManager extension. Java callers reach both as static methods of FragmentKt, with the
 * Fragment as the first argument.
 */
@file:JvmName("FragmentKt")

package com.garrirex.messenger.Utils

import android.graphics.drawable.Drawable

import androidx.fragment.app.Fragment

import com.garrirex.messenger.Interface.CustomDialogFragmentListener
import com.garrirex.messenger.Module.BasicDialogData

/**
 * Fragment versions of the FragmentManagerKt openers: the dialog is shown on the fragment's
 * parent FragmentManager.
 */
fun Fragment.openDialog(
        dialogData: BasicDialogData,
        dialogTag: String,
        titleDrawable : Drawable?,
        listener: CustomDialogFragmentListener
) {
    parentFragmentManager.openDialog(dialogData, dialogTag, titleDrawable, listener)
}

/**
 * Here the title icon must be non-null, unlike in the BasicDialogData form above.
 */
fun Fragment.openDialog(
    dialogTag: String,
    themeColor: Int,
    titleDrawable : Drawable,
    listener: CustomDialogFragmentListener
) {
    parentFragmentManager.openDialog(dialogTag, themeColor, titleDrawable, listener)
}
