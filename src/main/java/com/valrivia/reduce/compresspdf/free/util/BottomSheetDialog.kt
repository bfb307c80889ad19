/*
 * Shows a sheet of file-source options and sends each tap back to MainActivity. It inflates the
 * bottom sheet layout over a transparent window background. Each handler closes the sheet after
 * calling the activity. The all-documents option is made visible and wired only on Android 10 and
 * below. The file-manager option is wired on every version.
 */
package com.valrivia.reduce.compresspdf.free.util

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.valrivia.reduce.compresspdf.free.R
import com.valrivia.reduce.compresspdf.free.activity.MainActivity

/**
 * Reaches its activity so each option can call back into it before the sheet closes. The
 * framework recreates the sheet with the no-arg constructor, after a rotation for example.
 */
class BottomSheetDialog : DialogFragment() {
    /**
     * Looked up on each access. requireActivity throws when the sheet is detached, and the cast
     * fails if the host is not MainActivity.
     */
    private val mainActivity get() = requireActivity() as MainActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Dialog or window can be null, so the background is set only when both exist.
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                // Replaces the window's default background so only the inflated layout draws.
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
        val view = inflater.inflate(R.layout.bottom_sheet_layout, container, false)

        // Q is API 29, so this branch runs on API 29 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            view.findViewById<View>(R.id.alldoc).visibility = View.VISIBLE
            view.findViewById<View>(R.id.alldoc).setOnClickListener {
                mainActivity.allDocClick()
                dismiss()
            }

        }

        // Not version-gated, so this option is wired on every Android version.
        view.findViewById<View>(R.id.filemanager).setOnClickListener {
            mainActivity.fileManagerClick()
            dismiss()

        }

        return view
    }
}
