/*
 * Looks up the job-status key for the spinner label the user picks, after trimming the label, and
 * stores it in the filter fragment's shared jobStatusKey.
 */
package app.partner.fragments

import android.view.View
import android.widget.AdapterView

import java.util.HashMap

class JobStatusSelectListener(val map: HashMap<String, String>) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val chosen = parent.selectedItem as String
        MyJobsFilterFragment.jobStatusKey = map[chosen.trim()].toString()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
