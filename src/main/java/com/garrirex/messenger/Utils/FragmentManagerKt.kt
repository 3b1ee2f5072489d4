/*
 * Adds two FragmentManager overloads of openDialog, each of which creates a dialog fragment,
 * attaches the listener and shows it under the given tag. The first passes its data in the
 * arguments bundle. The second passes its theme colour and drawable straight to showDialog.
 */
@file:JvmName("FragmentManagerKt")

package com.garrirex.messenger.Utils

import android.graphics.drawable.Drawable
import android.os.Bundle

import androidx.fragment.app.FragmentManager

import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment
import com.garrirex.messenger.DialogFragment.FindWatchDialogFragment
import com.garrirex.messenger.Interface.CustomDialogFragmentListener
import com.garrirex.messenger.Module.BasicDialogData

fun FragmentManager.openDialog(
        dialogData: BasicDialogData,
        dialogTag: String,
        titleDrawable : Drawable?,
        listener: CustomDialogFragmentListener
) {
    val bundle = Bundle()
    // The key is the simple class name of BasicDialogData. Because the data is in the arguments,
    // the framework restores it when the fragment is recreated.
    bundle.putParcelable(BasicDialogData::class.java.simpleName, dialogData)
    CustomBasicDialogFragment().also {
        it.arguments = bundle
        it.setCustomDialogFragmentListener(listener)
    }.showDialog(this, dialogTag, titleDrawable)
}

fun FragmentManager.openDialog(
    dialogTag: String,
    themeColor: Int,
    titleDrawable : Drawable,
    listener: CustomDialogFragmentListener
) {
    // No arguments bundle is set, so this fragment's colour and drawable come only through the
    // showDialog call.
    FindWatchDialogFragment().also {
        it.setCustomDialogFragmentListener(listener)
    }.showDialog(this, dialogTag, themeColor, titleDrawable)
}
