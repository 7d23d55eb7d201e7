package com.melranor.custom_views

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A single-choice list; the chosen index goes back to the target fragment as extra "position".
 */
class ListDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setSingleChoiceItems(args.getCharSequenceArray(ARG_TITLES), args.getInt(ARG_CHECKED)) { _, which ->
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent().putExtra("position", which))
                dismiss()
            }
            .create()
    }

    companion object {
        private const val ARG_TITLES = "titles"
        private const val ARG_TITLE = "title"
        private const val ARG_CHECKED = "checked"

        @JvmStatic
        fun newInstanceSingleChoice(titles: Array<CharSequence>, title: String?, checked: Int) =
            ListDialogFragment().apply {
                arguments = Bundle().apply {
                    putCharSequenceArray(ARG_TITLES, titles)
                    putString(ARG_TITLE, title)
                    putInt(ARG_CHECKED, checked)
                }
            }
    }
}
