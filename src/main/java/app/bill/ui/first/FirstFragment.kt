/*
 * Wires two text views of the tab's layout to start activities. The Fragment constructor inflates
 * the layout, so the views exist by onViewCreated.
 */
package app.bill.ui.first

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.hzdj.photo.syxjzt.R
import com.module.ui.feedback.FeedbackActivity
import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH

/** The first tab: the entries to the camera screen and the feedback screen. */
class FirstFragment : Fragment(R.layout.fragment_first) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The !! fails at once if the layout lacks this id. Each tap starts a new instance of the
        // target activity.
        view.findViewById<TextView>(R.id.tv_first_camera)!!.setOnClickListener {
            startActivity(Intent(requireActivity(), SYXJZTSSDH::class.java))
        }
        view.findViewById<TextView>(R.id.tv_first_feedback)!!.setOnClickListener {
            startActivity(Intent(requireActivity(), FeedbackActivity::class.java))
        }
    }
}
