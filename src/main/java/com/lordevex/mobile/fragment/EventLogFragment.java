/*
 * Lists the events of the session's selected hub. The list is filled once when the view is
 * created, and again whenever a ToggleFlag with enabled set arrives on the app bus while the
 * fragment is resumed. refreshEvents reads the selected hub again on each call and replaces the
 * adapter's rows with that hub's events.
 */
package com.lordevex.mobile.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evdelia.library.AppSession;
import com.squareup.otto.Subscribe;
import com.lordevex.mobile.LeakSmartApp;
import com.lordevex.mobile.ToggleFlag;
import com.lordevex.mobile.R;
import com.lordevex.mobile.adapter.EventLogAdapter;
import com.lordevex.mobile.component.WaxEvent;
import com.lordevex.mobile.component.WaxHub;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the selected hub's events and refreshes them whenever a hub load succeeds.
 */
public final class EventLogFragment extends Fragment {

    private ListView eventList;

    private WaxHub hub;
    private AppSession service;
    private EventLogAdapter eventAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)     {
        final View view = inflater.inflate(R.layout.fragment_event_log, container, false);
        eventList = (ListView) view.findViewById(R.id.event_list);

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        service = AppSession.getInstance();
        // Starts empty; refreshEvents fills it.
        eventAdapter = new EventLogAdapter(getActivity(), new ArrayList<WaxEvent>());
        eventList.setAdapter(eventAdapter);

        refreshEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribed only between onResume and onPause. A ToggleFlag posted outside that
        // window is not delivered here.
        LeakSmartApp.getBus().register(this);
    }

    @Override
    public void onPause() {
        // Matches the register call in onResume, so each resume and pause pair leaves the fragment
        // unregistered.
        LeakSmartApp.getBus().unregister(this);
        super.onPause();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onPullAllSuccessEvent(final ToggleFlag ev) {
        // A flag with enabled false is ignored.
        if (ev.enabled) {
            refreshEvents();
        }
    }

    private void refreshEvents(){
        // Read again on each call, so a change of selected hub is picked up at the next refresh.
        hub = service.selectedHub;
        // With no selected hub, the rows keep whatever they showed before.
        if (hub != null) {
            final List<WaxEvent> events = hub.getEvents();
            eventAdapter.replaceAll(events);
        }
    }
}
