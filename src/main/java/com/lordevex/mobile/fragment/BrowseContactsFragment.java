/*
 * Lists the alert contacts from the session's alert config under a search field that stays
 * expanded, and opens the contact edit screen for a tapped row. The adapter is built over the list
 * returned by config.getWho(), and each resume redraws it so that edits made on the edit screen
 * show up.
 */
package com.lordevex.mobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdelia.library.AppSession;
import com.lordevex.mobile.R;
import com.lordevex.mobile.activity.AlertContactEditActivity;
import com.lordevex.mobile.adapter.ContactListAdapter;
import com.lordevex.mobile.component.WaxAlertConfig;
import com.lordevex.mobile.component.WaxAlertContact;

import java.util.List;

public final class BrowseContactsFragment extends Fragment {

    private SearchView searchView;
    private ListView contactList;

    private WaxAlertConfig config;
    private ContactListAdapter adapter;
    private List<WaxAlertContact> contacts;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)     {
        final View view = inflater.inflate(R.layout.fragment_browse_contacts, container, false);
        searchView = (SearchView) view.findViewById(R.id.contact_search_view);
        contactList = (ListView) view.findViewById(R.id.contact_list);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        config = AppSession.getInstance().alertConfig;
        contacts = config.getWho();
        // The adapter is given the list returned by config.getWho().
        adapter = new ContactListAdapter(getActivity(), contacts);
        contactList.setAdapter(adapter);

        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final Intent intent = new Intent(getActivity(), AlertContactEditActivity.class);
                // The edit screen uses this position as an index into config.getWho(), so the row
                // order must match that list's order.
                intent.putExtra("alert_contact_position", position);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on return so that contact fields changed elsewhere are shown.
        adapter.notifyDataSetChanged();
    }
}
