/*
 * Shows a full-screen dialog where the user picks a job status and a from/to date range for their
 * jobs list. The chosen values live in companion fields, so they outlast any one dialog, and a
 * reopened filter starts from them. onAttach binds the context and result listener, onCreateView
 * finds the views and fills the date texts, and onActivityCreated then fills the spinner,
 * preselects the stored status, attaches click handlers and reconnects restored date pickers. The
 * nested DatePickerFragment opens a system date dialog on today's date and passes the picked date
 * to its own listener.
 */
package app.partner.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.Spinner
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment

import com.selrezo.partner.R
import com.selrezo.partner.models.JobStatus

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

/**
 * The listener given to the constructor is kept only when onAttach finds no FilterListener in
 * either the activity or the parent fragment.
 */
class MyJobsFilterFragment(applyMyJobsfilter: FilterListener? = null) : DialogFragment() {
    @JvmField var listener: FilterListener? = applyMyJobsfilter
    private lateinit var activityContext: Context
    private var jobStatusSpinner: Spinner? = null
    private var clearAllCard: CardView? = null
    private var applyAllCard: CardView? = null
    @JvmField var fromDateView: TextView? = null
    @JvmField var endDateView: TextView? = null
    /**
     * Formats day, month and four-digit year, separated by slashes, using the device's default
     * locale.
     */
    @JvmField val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

    /**
     * These fields are shared by every instance of the fragment. JobStatusSelectListener writes
     * jobStatusKey here directly.
     */
    companion object {
        @JvmField var fromDate: String? = null
        @JvmField var endDate: String? = null
        @JvmField var jobStatusKey: String? = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // There are three slots, one for each JobStatus below, so the array size and the loop
        // range 0..2 must change together.
        val spinnerArray = arrayOfNulls<String>(3)
        // This stays 0, the "All" entry, when the stored key matches none of the entries.
        var selectedJobStatusItem = 0
        val jobStatusMap = HashMap<String, String>()

        var jobStatusArray = ArrayList<JobStatus>()
        // The "All" key is both codes joined by a comma and a space, so a stored key matches it
        // only as that exact string.
        val jobStatus1 = JobStatus("HS_SERVICING_IN_PROGRESS, HS_SERVICING_COMPLETED","All")
        val jobStatus2 = JobStatus("HS_SERVICING_COMPLETED","Completed")
        val jobStatus3 = JobStatus("HS_SERVICING_IN_PROGRESS", "Pending")
        jobStatusArray.add(jobStatus1)
        jobStatusArray.add(jobStatus2)
        jobStatusArray.add(jobStatus3)

        for (k in 0..2) {
            // For example, a stored "HS_SERVICING_COMPLETED" matches at k = 1, so the spinner
            // opens on "Completed".
            if (jobStatusKey != null && jobStatusKey  == jobStatusArray[k].key)
                selectedJobStatusItem = k
            // The map goes from label to key, which is the direction JobStatusSelectListener needs
            // to turn a picked label back into a key.
            jobStatusMap[jobStatusArray[k].value] = jobStatusArray[k].key
            spinnerArray[k] = jobStatusArray[k].value
        }
        // activityContext is set in onAttach, which runs before this method, so the lateinit field
        // is initialized by now.
        val adapter = ArrayAdapter(activityContext,
            android.R.layout.simple_spinner_dropdown_item, spinnerArray)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        jobStatusSpinner?.adapter = adapter

        jobStatusSpinner?.setSelection(selectedJobStatusItem)
        jobStatusSpinner?.onItemSelectedListener = JobStatusSelectListener(jobStatusMap)

        // These views are assigned in onCreateView, which runs before onActivityCreated.
        fromDateView?.setOnClickListener(FromDateClickListener(this))
        endDateView?.setOnClickListener(ToDateClickListener(this))
        applyAllCard?.setOnClickListener(DateRangeConfirmListener(this))
        clearAllCard?.setOnClickListener(CancelClickListener(this))
        // A date picker that the system restored is bound to this restored filter again.
        (activity?.supportFragmentManager?.findFragmentByTag("from date") as? DatePickerFragment)?.listener = StartDateListener(this)
        (activity?.supportFragmentManager?.findFragmentByTag("to date") as? DatePickerFragment)?.listener = EndDateListener(this)

        // Context.getColor(int) needs API 23. On older devices the button keeps its layout colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only fromDate and jobStatusKey decide the colour, so a filter with only an end date
            // stays grey.
            if (fromDate == null && jobStatusKey == null) {
                applyAllCard?.findViewById<TextView>(R.id.clearAllTextView)?.setBackgroundColor(activity!!.getColor(R.color.grey))
            } else {
                applyAllCard?.findViewById<TextView>(R.id.clearAllTextView)?.setBackgroundColor(activity!!.getColor(R.color.red))
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityContext = context
        // An activity that implements FilterListener replaces the listener passed to the
        // constructor; a filter the system restored takes its parent fragment's.
        if (context is FilterListener) {
            listener = context
        } else if (parentFragment is FilterListener) {
            listener = parentFragment as FilterListener
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME removes the dialog frame, and the Holo Light theme sets its look.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val viewRoot = inflater.inflate(R.layout.fragment_my_job_filters, container, false)

        jobStatusSpinner = viewRoot.findViewById(R.id.jobStatusSpinner)
        clearAllCard = viewRoot.findViewById(R.id.clearAll)
        applyAllCard = viewRoot.findViewById(R.id.applyAll)
        fromDateView = viewRoot.findViewById(R.id.fromDate)
        endDateView = viewRoot.findViewById(R.id.endDate)

        // When nothing is stored, the text from the layout stays as it is.
        if (fromDate != null)
            fromDateView?.text = fromDate
        if (endDate != null)
            endDateView?.text = endDate

        return viewRoot
    }

    /**
     * Any of the three values may be null when that part of the filter was never chosen.
     */
    interface FilterListener {
        fun onFiltersApplied(jobStatusKey: String?, fromDate: String?, endDate: String?)
    }

    class DatePickerFragment(setDateListener: OnDateSetListener? = null) :
        DialogFragment(),
        DatePickerDialog.OnDateSetListener {

        var listener : OnDateSetListener? = setDateListener
        override fun onCancel(dialog: DialogInterface) {
            super.onCancel(dialog)
            // This explicitly dismisses the picker after a cancel, such as a tap outside it.
            this.dismiss()
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Use the current date as the default date in the picker
            val c = Calendar.getInstance()
            val year = c.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, so January is 0. The dialog uses the same range and
            // passes it unchanged to onDateSelected.
            val month = c.get(Calendar.MONTH)
            val day = c.get(Calendar.DAY_OF_MONTH)
            // Create a new instance of DatePickerDialog and return it
            val datePickerDialog = DatePickerDialog(activity!!, this, year, month, day)
            // A null title leaves the dialog without a title line.
            datePickerDialog.setTitle(null)
            return datePickerDialog
        }

        override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
            // The tag is always the literal "tag", so receivers tell the two pickers apart by
            // which listener object is attached, not by this argument.
            listener?.onDateSelected(year,month,day,"tag")
        }

        interface OnDateSetListener {
            fun onDateSelected(year: Int, month: Int, day: Int, tag: String)
        }
    }
}
