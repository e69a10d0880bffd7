/*
 * Asks the user to confirm leaving or staying. The view is inflated and styled in onCreateView,
 * then filled from the argument bundle that the setters write. A click on leave either notifies
 * the listener and closes the dialog, or finishes the hosting activity when no listener is set. A
 * click on stay only dismisses.
 */
package com.vellaza.bookinglib.history

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.vellaza.baselib.util.DrawableUtils
import com.vellaza.bookinglib.R
import com.vellaza.language.widget.ApplicationButton
import com.vellaza.language.widget.ApplicationTextView

/**
 * Confirmation dialog with a leave button and a stay button. The setters must be called before the
 * dialog is shown; message and labels live in its arguments, the listener must be set again after
 * re-creation.
 */
class StayLeaveConfirmDialog : DialogFragment(), View.OnClickListener {

    private var stayButton: ApplicationButton? = null
    private var leaveButton: ApplicationButton? = null
    private var confirmationText: ApplicationTextView? = null
    private var messageText: ApplicationTextView? = null
    /**
     * These getters read the argument bundle on each access, so setupViews sees whatever the
     * setters stored, including after the fragment is re-created.
     */
    private val message: String? get() = arguments?.getString("message")
    private val okMessage: String? get() = arguments?.getString("okMessage")
    private val cancelMessage: String? get() = arguments?.getString("cancelMessage")

    private var listener: DialogButtonListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        val view = inflater.inflate(R.layout.stay_leave_confirm_dailog, container, false)
        // The title feature is requested here, before the dialog's content view is attached,
        // because a window rejects feature requests once content exists.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets the inflated layout's own shape show without the
        // default dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(true)
        setupViews(view)
        return view
    }

    private fun setupViews(view: View) {
        leaveButton = view.findViewById<View>(R.id.btnLeave) as ApplicationButton
        // The leave button gets a three-colour selector, while the stay button below gets a state
        // list built from a single colour.
        val buttonDrawable = DrawableUtils.createSelectorWithColors(
                resources.getColor(R.color.primary_color_three),
                resources.getColor(R.color.background_secondary),
                resources.getColor(R.color.background_primary))

        leaveButton?.let {
            it.background = buttonDrawable
        }

        stayButton = view.findViewById<View>(R.id.btnStay) as ApplicationButton
        val btnSecondaryDrawable = DrawableUtils.createStateListDrawable(
                resources.getColor(R.color.primary_color_one))

        stayButton?.let {
            it.background = btnSecondaryDrawable
        }
        confirmationText = view.findViewById(R.id.tvConfirmationMessage)
        messageText = view.findViewById(R.id.tvMessage)

        leaveButton?.setOnClickListener(this)
        stayButton?.setOnClickListener(this)

        // A custom message replaces the confirmation text and hides the secondary message view, so
        // only one line of text shows.
        message?.let {
            confirmationText?.text = it
            messageText?.visibility = View.GONE
        }

        // Labels change only when both are present, so the layout's default pair is never mixed
        // with a single custom label.
        if (okMessage != null && cancelMessage != null) {
            leaveButton?.text = okMessage
            stayButton?.text = cancelMessage
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnLeave -> {
                // With a listener, leaving is delegated to it and the dialog closes; without one,
                // finishing the activity also closes the dialog.
                if (listener != null) {
                    listener?.onLeaveConfirmed()
                    dialog?.dismiss()
                } else {
                    activity?.finish()
                }
            }

            R.id.btnStay -> dialog?.dismiss()
        }
    }

    fun setMessage(message: String) {
        args().putString("message", message)
    }

    fun setButtonLabels(okMessage: String, cancelMessage: String) {
        args().putString("okMessage", okMessage)
        args().putString("cancelMessage", cancelMessage)
    }

    /**
     * Creates the argument bundle on first use and stores it, so several setter calls accumulate
     * in one bundle.
     */
    private fun args(): Bundle = arguments ?: Bundle().also { arguments = it }

    fun setDialogButtonListener(dialogButtonClickListener: DialogButtonListener) {
        listener = dialogButtonClickListener
    }

    interface DialogButtonListener {
        fun onLeaveConfirmed()
    }
}
