/*
 * Screen that renames a sensor given by the sensor_id and sensor_name intent extras. Done switches
 * to a progress state. It then updates or adds the sensor's entry in the selected hub's name
 * mappings and writes the whole custom info as JSON to the hub's data source. On success it
 * renames matching sensors in memory and returns the new name to the caller. On failure it
 * restores the editing state with an error text. Cancel just closes the screen.
 */
package com.lordevex.mobile.sensor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.EvdeliaCallback;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.R;
import com.lordevex.mobile.component.WaxDevice;
import com.lordevex.mobile.component.WaxHub;
import com.lordevex.mobile.component.WaxNameMapping;
import com.lordevex.mobile.component.WaxSensor;

import java.util.Iterator;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RenameSensor extends HockeyActivity {
   /**
    * Key used both to find the name mapping and to match sensors by device id.
    */
   String sensorId = null;
   String sensorName = null;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_rename_sensor);
      // The launching intent is expected to carry sensor_id and sensor_name extras.
      Bundle extras = this.getIntent().getExtras();
      TextView helpText = (TextView)this.findViewById(R.id.help_text);
      EditText nameEdit = (EditText)this.findViewById(R.id.sensor_name_edit);
      RelativeLayout headerBar = (RelativeLayout)this.findViewById(R.id.header_bar);
      TextView progressText = (TextView)this.findViewById(R.id.progress_text);
      ProgressBar spinner = (ProgressBar)this.findViewById(R.id.spinner);
      TextView failText = (TextView)this.findViewById(R.id.fail_text);
      // The screen opens in the editing state.
      failText.setVisibility(View.GONE);
      helpText.setVisibility(View.VISIBLE);
      nameEdit.setVisibility(View.VISIBLE);
      headerBar.setVisibility(View.VISIBLE);
      progressText.setVisibility(View.GONE);
      spinner.setVisibility(View.GONE);
      // MULTIPLY with white tints the spinner white.
      spinner.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
      this.sensorId = extras.getString("sensor_id");
      this.sensorName = extras.getString("sensor_name");
      ((EditText)this.findViewById(R.id.sensor_name_edit)).setText(this.sensorName);
      ((Button)this.findViewById(R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            ((InputMethodManager)RenameSensor.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            RenameSensor.this.finish();
         }
      });
      ((Button)this.findViewById(R.id.done_button)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(final View view) {
            // Looked up again as finals so the asynchronous write callback can toggle them.
            final TextView helpText = (TextView)RenameSensor.this.findViewById(R.id.help_text);
            final EditText nameEdit = (EditText)RenameSensor.this.findViewById(R.id.sensor_name_edit);
            // Taken as typed with no validation, so an empty entry is saved as an empty name.
            final String newName = nameEdit.getText().toString();
            final RelativeLayout headerBar = (RelativeLayout)RenameSensor.this.findViewById(R.id.header_bar);
            final TextView progressText = (TextView)RenameSensor.this.findViewById(R.id.progress_text);
            final ProgressBar spinner = (ProgressBar)RenameSensor.this.findViewById(R.id.spinner);
            final TextView failText = (TextView)RenameSensor.this.findViewById(R.id.fail_text);
            // Exact inverse of the initial editing state: only the progress text and spinner show.
            failText.setVisibility(View.GONE);
            helpText.setVisibility(View.GONE);
            nameEdit.setVisibility(View.GONE);
            headerBar.setVisibility(View.GONE);
            progressText.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.VISIBLE);
            AppSession session = AppSession.getInstance();
            final WaxHub hub = session.selectedHub;
            // This list belongs to the hub's custom info object. It is edited in place so the
            // serialization below includes the change.
            List<WaxNameMapping> nameMappings = hub.getCustomInfo().getNameMappings();
            if(!TextUtils.isEmpty(RenameSensor.this.sensorId)) {
               WaxNameMapping existingMapping = null;
               Iterator<WaxNameMapping> mappingIterator = nameMappings.iterator();

               WaxNameMapping waxNameMapping;
               // Stops at the first mapping whose id equals sensorId exactly.
               while(mappingIterator.hasNext()) {
                  waxNameMapping = mappingIterator.next();
                  if(waxNameMapping.getId().equals(RenameSensor.this.sensorId)) {
                     existingMapping = waxNameMapping;
                     break;
                  }
               }

               // An existing entry is renamed. Otherwise a sensor-typed entry is appended; for
               // mappings [A] and sensor B the list becomes [A, B].
               if(existingMapping != null) {
                  existingMapping.setName(newName);
               } else {
                  waxNameMapping = new WaxNameMapping();
                  waxNameMapping.setId(RenameSensor.this.sensorId);
                  waxNameMapping.setType("sensor");
                  waxNameMapping.setName(newName);
                  nameMappings.add(waxNameMapping);
               }

               // Identifies the data source that holds the serialized custom info.
               String customInfoRid = hub.getCustomInfoRid();
               if(!TextUtils.isEmpty(customInfoRid)) {
                  EvdeliaCallback<Response> writeCallback = new EvdeliaCallback<Response>() {
                     @Override
                     public final void failure(RetrofitError error) {
                        // Brings back the editing views plus the fail text. The in-memory mapping
                        // already holds the new name.
                        failText.setVisibility(View.VISIBLE);
                        helpText.setVisibility(View.VISIBLE);
                        nameEdit.setVisibility(View.VISIBLE);
                        headerBar.setVisibility(View.VISIBLE);
                        progressText.setVisibility(View.GONE);
                        spinner.setVisibility(View.GONE);
                     }

                     @Override
                     public final void success(Response o, Response response) {
                        // Renames every sensor whose device id matches; sensors with no device are
                        // skipped.
                        Iterator<WaxSensor> sensorIterator = hub.getSensors().iterator();

                        while(sensorIterator.hasNext()) {
                           WaxSensor sensor = sensorIterator.next();
                           WaxDevice waxDevice = sensor.getWaxDevice();
                           if(waxDevice != null && waxDevice.getId().equals(RenameSensor.this.sensorId)) {
                              sensor.setName(newName);
                           }
                        }

                        ((InputMethodManager)RenameSensor.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("RESULT_STRING", newName);
                        // The new name is returned under RESULT_STRING.
                        RenameSensor.this.setResult(RESULT_OK, resultIntent);
                        RenameSensor.this.finish();
                     }
                  };
                  // Sends the entire custom info, serialized with the shared Gson, replacing what
                  // the data source held.
                  ServiceGenerator.getRestService().writeDataSource(customInfoRid, ServiceGenerator.getGson().toJson(hub.getCustomInfo()), writeCallback);
               }
            }

         }
      });
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }
}
