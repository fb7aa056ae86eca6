package com.lordevex.mobile.sensor;

import android.content.Intent;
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

/**
 * Renames one sensor by storing the name in the hub's custom-info name mappings and writing that
 * object to the hub's data source. On success it renames the matching sensors and returns the new
 * name.
 */
public class RenameSensor extends HockeyActivity {
   String sensorId = null;
   String sensorName = null;

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_rename_sensor);
      Bundle extras = this.getIntent().getExtras();
      TextView helpText = (TextView)this.findViewById(R.id.help_text);
      EditText nameEdit = (EditText)this.findViewById(R.id.sensor_name_edit);
      RelativeLayout headerBar = (RelativeLayout)this.findViewById(R.id.header_bar);
      TextView progressText = (TextView)this.findViewById(R.id.progress_text);
      ProgressBar spinner = (ProgressBar)this.findViewById(R.id.spinner);
      TextView failText = (TextView)this.findViewById(R.id.fail_text);
      // 8 is GONE and 0 is VISIBLE, so the screen opens in the editing state.
      failText.setVisibility(8);
      helpText.setVisibility(0);
      nameEdit.setVisibility(0);
      headerBar.setVisibility(0);
      progressText.setVisibility(8);
      spinner.setVisibility(8);
      // -1 is opaque white, so MULTIPLY tints the spinner white.
      spinner.getIndeterminateDrawable().setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
      this.sensorId = extras.getString("sensor_id");
      this.sensorName = extras.getString("sensor_name");
      ((EditText)this.findViewById(R.id.sensor_name_edit)).setText(this.sensorName);
      ((Button)this.findViewById(R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
         public final void onClick(View view) {
            ((InputMethodManager)RenameSensor.this.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
            RenameSensor.this.finish();
         }
      });
      ((Button)this.findViewById(R.id.done_button)).setOnClickListener(new View.OnClickListener() {
         public final void onClick(final View view) {
            final TextView helpText = (TextView)RenameSensor.this.findViewById(R.id.help_text);
            final EditText nameEdit = (EditText)RenameSensor.this.findViewById(R.id.sensor_name_edit);
            final String newName = nameEdit.getText().toString();
            final RelativeLayout headerBar = (RelativeLayout)RenameSensor.this.findViewById(R.id.header_bar);
            final TextView progressText = (TextView)RenameSensor.this.findViewById(R.id.progress_text);
            final ProgressBar spinner = (ProgressBar)RenameSensor.this.findViewById(R.id.spinner);
            final TextView failText = (TextView)RenameSensor.this.findViewById(R.id.fail_text);
            // Switches to the progress state until the write callback either restores the editing
            // state or finishes the activity.
            failText.setVisibility(8);
            helpText.setVisibility(8);
            nameEdit.setVisibility(8);
            headerBar.setVisibility(8);
            progressText.setVisibility(0);
            spinner.setVisibility(0);
            AppSession session = AppSession.getInstance();
            final WaxHub hub = session.selectedHub;
            List nameMappings = hub.getCustomInfo().getNameMappings();
            // Without a sensor id, or below without a custom-info resource, nothing is written.
            if(!TextUtils.isEmpty(RenameSensor.this.sensorId)) {
               WaxNameMapping existingMapping = null;
               Iterator mappingIterator = nameMappings.iterator();

               WaxNameMapping waxNameMapping;
               while(mappingIterator.hasNext()) {
                  waxNameMapping = (WaxNameMapping)mappingIterator.next();
                  // The first mapping with this id is reused; if there is none, a new "sensor"
                  // mapping is appended.
                  if(waxNameMapping.getId().equals(RenameSensor.this.sensorId)) {
                     existingMapping = waxNameMapping;
                     break;
                  }
               }

               // The list is edited in place before the write, because the whole custom info is
               // serialized from it.
               if(existingMapping != null) {
                  existingMapping.setName(newName);
               } else {
                  waxNameMapping = new WaxNameMapping();
                  waxNameMapping.setId(RenameSensor.this.sensorId);
                  waxNameMapping.setType("sensor");
                  waxNameMapping.setName(newName);
                  nameMappings.add(waxNameMapping);
               }

               String customInfoRid = hub.getCustomInfoRid();
               if(!TextUtils.isEmpty(customInfoRid)) {
                  EvdeliaCallback writeCallback = new EvdeliaCallback() {
                     // Restores the editing state with the error text shown, so the user can try
                     // again.
                     public final void failure(RetrofitError error) {
                        failText.setVisibility(0);
                        helpText.setVisibility(0);
                        nameEdit.setVisibility(0);
                        headerBar.setVisibility(0);
                        progressText.setVisibility(8);
                        spinner.setVisibility(8);
                     }

                     public final void success(Object o, Response response) {
                        // Renames every sensor whose device id matches, not just the first one.
                        Iterator sensorIterator = hub.getSensors().iterator();

                        while(sensorIterator.hasNext()) {
                           WaxSensor sensor = (WaxSensor)sensorIterator.next();
                           WaxDevice waxDevice = sensor.getWaxDevice();
                           if(waxDevice != null && waxDevice.getId().equals(RenameSensor.this.sensorId)) {
                              sensor.setName(newName);
                           }
                        }

                        ((InputMethodManager)RenameSensor.this.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("RESULT_STRING", newName);
                        // -1 is RESULT_OK, and the new name is returned under RESULT_STRING.
                        RenameSensor.this.setResult(-1, resultIntent);
                        RenameSensor.this.finish();
                     }
                  };
                  // Sends the whole custom-info object with the edited mappings, not just this
                  // entry.
                  ServiceGenerator.getRestService().writeDataSource(customInfoRid, ServiceGenerator.getGson().toJson(hub.getCustomInfo()), writeCallback);
               }
            }

         }
      });
   }

   protected void onDestroy() {
      super.onDestroy();
   }
}
