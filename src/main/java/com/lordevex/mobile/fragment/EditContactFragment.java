/*
 * Edits an existing alert contact or creates a new one inside the session's alert config, then
 * writes the whole config to the service and closes the activity. loadContact picks the mode from
 * the "alert_contact_position" argument and fills the fields. Text watchers on the name, email and
 * SMS fields keep the channel switches and the done button in step with what is typed. Only the
 * first contact gets the push section, and its state is stored as a preference keyed by that
 * contact's email.
 */
package com.lordevex.mobile.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.EvdeliaCallback;
import com.evdelia.library.api.EvdeliaService;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.util.AppPrefs;
import com.evdelia.library.util.InputUtils;
import com.google.gson.Gson;
import com.lordevex.mobile.PrefsHelper;
import com.lordevex.mobile.PreferenceKeys;
import com.lordevex.mobile.R;
import com.lordevex.mobile.TextWatcherAdapter;
import com.lordevex.mobile.component.WaxAlertConfig;
import com.lordevex.mobile.component.WaxAlertContact;
import com.lordevex.mobile.push.PushManager;

import java.util.List;

import retrofit.client.Response;

public final class EditContactFragment extends Fragment {

    private EditText nameField;
    private EditText emailField;
    private CompoundButton emailSwitch;
    private EditText smsField;
    private CompoundButton smsSwitch;
    private CompoundButton pushSwitch;
    private Button doneButton;
    private Button cancelButton;

    private WaxAlertContact contact;
    private List<WaxAlertContact> contacts;
    private WaxAlertConfig config;
    /**
     * Used here only to store the per-contact push flag.
     */
    private PrefsHelper pushManager;

    /**
     * Shown while push is not yet set for the first contact; pushSetLayout is shown once push is
     * set.
     */
    private RelativeLayout pushLayout;
    private RelativeLayout pushSetLayout;

    /**
     * Enables done only when the name is non-empty and the email is either empty or valid.
     * Examples: name "Ann" with an empty email enables it, name "Ann" with an email that
     * isValidEmail rejects disables it, and an empty name disables it whatever the email holds.
     */
    private final TextWatcherAdapter nameWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(final Editable s) {
            boolean hasName = false;
            boolean isValidEmail = false;

            if (nameField.length() > 0) {
                hasName = true;
            }

            if (emailField.length() > 0) {
                if (hasName && InputUtils.isValidEmail(emailField.getText().toString())) {
                    isValidEmail = true;
                }
            } else {
                // An empty email is allowed, so the name alone decides.
                isValidEmail = hasName;
            }
            doneButton.setEnabled(isValidEmail);
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_edit_contacts, container, false);
        nameField = (EditText) view.findViewById(R.id.alert_contact_name);
        emailField = (EditText) view.findViewById(R.id.alert_contact_email);
        emailSwitch = (CompoundButton) view.findViewById(R.id.email_switch);
        smsField = (EditText) view.findViewById(R.id.alert_contact_sms);
        smsSwitch = (CompoundButton) view.findViewById(R.id.sms_switch);
        pushSwitch = (CompoundButton) view.findViewById(R.id.push_switch);
        doneButton = (Button) view.findViewById(R.id.done_button);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        InputUtils.setupUI(view, getActivity());
        pushManager = new PrefsHelper();
        pushLayout = (RelativeLayout) view.findViewById(R.id.push_layout);
        pushSetLayout = (RelativeLayout) view.findViewById(R.id.push_set_layout);

        // Watchers are attached before loadContact so the text it sets runs through them, updating
        // the switches and the done button for an existing contact.
        nameField.addTextChangedListener(nameWatcher);
        emailField.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(final Editable s) {
                // An empty email cannot be an active channel, so its switch is forced off and
                // locked until text is entered.
                if (emailField.length() <= 0) {
                    emailSwitch.setChecked(false);
                    emailSwitch.setEnabled(false);
                }
                else {
                    emailSwitch.setEnabled(true);
                }

                // The error is shown only for non-empty text; clearing the field also clears the
                // error.
                if (emailField.length() > 0 && !InputUtils.isValidEmail(s.toString())) {
                    emailField.setError(getString(R.string.alert_contact_invalid_email));
                }
                else {
                    emailField.setError(null);
                }

                // Same done-button rule as nameWatcher, repeated so that editing the email
                // re-checks it.
                boolean hasName = false;
                boolean isValidEmail = false;

                if (nameField.length() > 0) {
                    hasName = true;
                }

                if (emailField.length() > 0) {
                    if (hasName && InputUtils.isValidEmail(emailField.getText().toString())) {
                        isValidEmail = true;
                    }
                } else {
                    isValidEmail = hasName;
                }
                doneButton.setEnabled(isValidEmail);
            }
        });
        smsField.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(final Editable s) {
                // The SMS text is not validated; only whether it is empty decides if smsSwitch can
                // be used.
                if (smsField.length() <= 0) {
                    smsSwitch.setChecked(false);
                    smsSwitch.setEnabled(false);
                }
                else {
                    smsSwitch.setEnabled(true);
                }

                boolean hasName = false;
                boolean isValidEmail = false;

                if (nameField.length() > 0) {
                    hasName = true;
                }

                if (emailField.length() > 0) {
                    if (hasName && InputUtils.isValidEmail(emailField.getText().toString())) {
                        isValidEmail = true;
                    }
                } else {
                    isValidEmail = hasName;
                }
                // Done still depends only on name and email; the SMS field never blocks it.
                doneButton.setEnabled(isValidEmail);
            }
        });

        config = AppSession.getInstance().alertConfig;
        if (config != null) {
            // With no config, none of the switch or button listeners below are attached.
            loadContact();

            pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, final boolean onOff) {

                    // Only turning push on does anything; turning it off changes nothing here.
                    if (onOff) {
                        pushLayout.setVisibility(View.GONE);
                        pushSetLayout.setVisibility(View.VISIBLE);

                        // The key comes from the email stored on the contact, not the email
                        // field's current text, so an unsaved email edit does not change which
                        // flag is set.
                        pushManager.put(PreferenceKeys.pushEnabledKey(contact.getEmail()), true);
                        AppPrefs.setFlag("key_push_notification", true);
                        // Along with the per-contact flag, this sets the app-wide push flag and
                        // then asks the push manager to refresh.
                        PushManager.InstanceHolder.getInstance().refresh();
                    }
                }
            });

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // For an existing contact these setters change the object inside config's list
                    // directly, because contacts.get returned that element.
                    contact.setName(nameField.getText().toString());
                    contact.setEmail(emailField.getText().toString());
                    contact.setSms(smsField.getText().toString());
                    contact.setEmailEnabled(emailSwitch.isChecked());
                    contact.setSmsEnabled(smsSwitch.isChecked());
                    // Only a new contact is appended; an edited one is already in the list.
                    if (isNewContact) {
                        contacts.add(contact);
                    }
                    final EvdeliaService service = ServiceGenerator.getRestService();
                    final Gson gson = ServiceGenerator.getGson();
                    // The whole config is serialized, not just this contact.
                    service.writeDataSource(config.getRid(), gson.toJson(config),
                            new EvdeliaCallback<Response>() {
                                @Override
                                public void success(final Response result, final Response response) {
                                }
                            });
                    // The activity closes right after the request is queued, and the callback does
                    // nothing, so the screen does not wait for the result.
                    getActivity().finish();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Closes without copying the field text into the contact, so typed edits are
                    // dropped; push settings already stored by the switch stay as they are.
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The contact is loaded on the first resume only, so edits not yet saved survive a later
        // resume. For a new contact it creates a fresh WaxAlertContact.
        if (contact == null) {
            loadContact();
        }
    }

    /**
     * Set by loadContact; the done button reads it to decide whether to append the contact.
     */
    private boolean isNewContact = false;
    private void loadContact() {
        // Read again from the session so that a later call from onResume sees a config that was
        // set after onViewCreated.
        config = AppSession.getInstance().alertConfig;
        if(config != null) {
            contacts = config.getWho();
            final Bundle args = getArguments();
            // A missing key reads as -1, which means a new contact; position 2 selects the third
            // entry of config.getWho().
            final int contactPosition = args.getInt("alert_contact_position", -1);
            if (contactPosition >= 0) {
                // Holds the list's own element, so later setters change the stored contact.
                contact = contacts.get(contactPosition);
                nameField.setText(contact.getName());
                emailField.setText(contact.getEmail());
                emailSwitch.setChecked(contact.isEmailEnabled());
                smsField.setText(contact.getSms());
                smsSwitch.setChecked(contact.isSmsEnabled());
                isNewContact = false;

                // The push section is set only for the contact at position 0; for other contacts
                // both push layouts keep their layout-file visibility.
                if (contactPosition == 0)
                {
                    final boolean isSet = PrefsHelper.getFlag(PreferenceKeys.pushEnabledKey(contact.getEmail()));
                    if (!isSet) {
                        pushLayout.setVisibility(View.VISIBLE);
                        pushSetLayout.setVisibility(View.GONE);
                    }
                    else {
                        pushLayout.setVisibility(View.GONE);
                        pushSetLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // A new contact leaves the fields untouched and is added to the list only when
                // done is pressed.
                contact = new WaxAlertContact();
                isNewContact = true;
            }
        }
    }
}
