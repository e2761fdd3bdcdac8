/*
 * Shows the info page with two rows that open the privacy policy and the feedback screen. Both
 * clicks call methods on the hosting MainActivity, so the fragment holds no navigation of its own.
 */
package com.rendarex.screenlock.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rendarex.screenlock.R;

public class InfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout privacyPolicyLayout = view.findViewById(R.id.privacy_policy_layout);
        LinearLayout feedbackLayout = view.findViewById(R.id.send_feedback_layout);

        // The cast throws a ClassCastException if any other activity hosts this fragment. It is
        // made once and captured by both listeners.
        final MainActivity mainActivity = (MainActivity) getActivity();

        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openPrivacyPolicy();
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openFeedbackScreen();
            }
        });
    }
}
