/*
 * Inflates the add-hub layout and wires its button to start HubSetupNameActivity, using the
 * hosting activity as the context.
 */
package com.lordevex.mobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordevex.mobile.R;
import com.lordevex.mobile.hub.HubSetupNameActivity;

/**
 * Start of hub setup: the add button leads to the hub's name.
 */
public class AddHubFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. A view that is already attached would fail when it is added there.
        View view = inflater.inflate(R.layout.fragment_add_hub, container, false);
        view.findViewById(R.id.add_hub_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hosting activity's task holds the new screen, so back returns here.
                startActivity(new Intent(getActivity(), HubSetupNameActivity.class));
            }
        });
        return view;
    }
}
