/*
 * A custom RelativeLayout that shows the current thermostat's name, temperature and humidity. It
 * inflates its merge layout into itself and stays visible only while NestApi reports both an
 * access token and a thermostat. Local broadcasts drive it: AUTH_FAILURE rechecks visibility, and
 * THERMOSTAT_UPDATE fills the three text views from intent extras. Receivers are registered in
 * onFinishInflate and removed in onDetachedFromWindow.
 */
package com.lordevex.mobile.nest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordevex.mobile.R;

public class ThermostatView extends RelativeLayout {

    /**
     * Looked up in onFinishInflate, so they are null before it runs.
     */
    TextView nameText, tempText, humidityText;
    private NestApi nestApi;
    private BroadcastReceiver authFailReceiver;
    private BroadcastReceiver thermostatUpdateReceiver;

    public ThermostatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ThermostatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThermostatView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Every constructor comes here. Inflating with this as the root attaches the merge layout's
     * children directly to this view.
     */
    private void init(Context context) {
        this.nestApi = new NestApi();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutInflater.inflate(R.layout.merge_thermostat_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameText = (TextView) findViewById(R.id.thermostat_name);
        tempText = (TextView) findViewById(R.id.thermostat_temp);
        humidityText = (TextView) findViewById(R.id.thermostat_humidity);

        updateVisibility();

        IntentFilter authFailFilter = new IntentFilter("AUTH_FAILURE");
        // The receiver is kept in a field so onDetachedFromWindow can unregister the same
        // instance.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(authFailReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateVisibility();
            }
        }, authFailFilter);

        IntentFilter thermostatUpdateFilter = new IntentFilter("THERMOSTAT_UPDATE");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(thermostatUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String name = intent.getStringExtra("THERMOSTAT_UPDATE_NAME");
                String temp = intent.getStringExtra("THERMOSTAT_UPDATE_TEMP");
                String humidity = intent.getStringExtra("THERMOSTAT_UPDATE_HUMIDITY");

                nameText.setText(name);
                // Extras arrive as plain strings and get their units added here: a temp of "21"
                // shows as "21°" and a humidity of "40" as "40%", where %% stands for a literal
                // percent sign.
                tempText.setText(String.format("%s°", temp));
                humidityText.setText(String.format("%s%%", humidity));
            }
        }, thermostatUpdateFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The receivers end with the view, so they neither keep it alive nor update it once gone.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(authFailReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(thermostatUpdateReceiver);
    }

    /**
     * hasThermostat is only asked when a token exists, because of the short-circuit &&.
     */
    final void updateVisibility() {
        boolean hasAccessToken = NestApi.hasAccessToken();
        boolean hasThermostat = hasAccessToken && NestApi.hasThermostat();

        int visibility = View.GONE;

        if(hasAccessToken && hasThermostat) {
            visibility = View.VISIBLE;
        }

        // GONE, not INVISIBLE, so the hidden view also gives up its space in the layout.
        setVisibility(visibility);
    }
}
