/*
 * Shows a dialog inflated from a custom layout with a positive and a negative button, and tells an
 * optional listener which one was pressed before closing itself. The caller creates the fragment,
 * attaches a listener with setCustomDialogFragmentListener, then calls showDialog. One shared
 * click listener sends both buttons through handleClick, which tells them apart by view id. Back
 * presses and outside taps cannot close it.
 */
package com.garrirex.messenger.DialogFragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.garrirex.messenger.Interface.CustomDialogFragmentListener
import com.garrirex.messenger.R

class ConfigTimeRestrictionDialogFragment : DialogFragment() {

    companion object {
        val TAG: String = ConfigTimeRestrictionDialogFragment::class.java.simpleName
    }

    /**
     * Stored only in this field and not in the arguments, so a fragment the system recreates
     * starts with it null. While it is null, the buttons only dismiss the dialog.
     */
    private var customDialogFragmentListener: CustomDialogFragmentListener? = null

    private val onClickListener = View.OnClickListener { v: View -> handleClick(v) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies to the dialog this fragment creates.
        this.isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialogfragment_config_time_restrictiion, container, false)
        // The safe call skips wiring when the layout has no view with this id, so a missing button
        // cannot crash here.
        view.findViewById<View>(R.id.dialog_btn_positive)?.run { setOnClickListener(onClickListener) }
        view.findViewById<View>(R.id.dialog_btn_negative)?.run { setOnClickListener(onClickListener) }
        return view
    }

    private fun handleClick(v: View) {
        when (v.id) {
            R.id.dialog_btn_positive -> {
                // The listener runs before dismiss, so it receives a fragment that is still
                // attached.
                customDialogFragmentListener?.onDialogPositiveClick(this)
                dismiss()
            }
            R.id.dialog_btn_negative -> {
                customDialogFragmentListener?.onDialogNegativeClick(this)
                dismiss()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Make sure that dialog has no title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Transparent background because we are going to use custom background from the view.
        dialog.window?.run { setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }
        // To display dialog across the full screen width.
        dialog.window?.run { setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) }

        return dialog
    }

    fun showDialog(manager: FragmentManager) {
        // Showing it under TAG lets callers find it with findFragmentByTag(TAG).
        super.show(manager, TAG)
    }

    fun setCustomDialogFragmentListener(customDialogFragmentListener: CustomDialogFragmentListener) {
        this.customDialogFragmentListener = customDialogFragmentListener
    }
}
