/*
 * Models a request to a device as a list of actions. The class itself is an ArrayList of Action,
 * so it serializes as an array whose entries each carry one or more optional commands. The valve,
 * gateway and sensor-setting commands take their JSON form from the type adapters named in their
 * @JsonAdapter annotations.
 */
package com.lordevex.mobile.component;

import android.os.Parcel;

import com.google.gson.annotations.JsonAdapter;
import com.lordevex.mobile.component.typeadapter.GatewayActionAdapter;
import com.lordevex.mobile.component.typeadapter.SetSensorsActionAdapter;
import com.lordevex.mobile.component.typeadapter.ValveActionAdapter;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

public class WaxDeviceRequest extends ArrayList<WaxDeviceRequest.Action> {

  @Data
  public static class Action {
    private GatewayAction gateway;
    private ValveAction valve;
    private SetSensorsAction setSensors;
    private List<String> update;
    private String ping;
  }

  @JsonAdapter(ValveActionAdapter.class)
  @Data
  public static class ValveAction {
    /**
     * These are plain string values meant for the action field, and the setter accepts any other
     * string as well.
     */
    public static final String VALVE_REQUEST_OPEN = "open";
    public static final String VALVE_REQUEST_CLOSE = "close";

    private String id;
    private String action;

    public ValveAction() { }

    private ValveAction(Parcel in) {
      this.id = in.readString();
      this.action = in.readString();
    }
  }

  @JsonAdapter(GatewayActionAdapter.class)
  @Data
  public static class GatewayAction {
    public static final String GatewayAction_REQUEST_ACTIVATE_PAIRING = "activatePairing";
    public static final String GatewayAction_REQUEST_DEACTIVATE_PAIRING = "deactivatePairing";

    private String id;
    private String action;

    public GatewayAction() { }

    private GatewayAction(Parcel in) {
      this.id = in.readString();
      this.action = in.readString();
    }
  }

  @JsonAdapter(SetSensorsActionAdapter.class)
  @Data
  public static class SetSensorsAction {
    private String id;
    /**
     * Starts as an empty list so readStringList in the Parcel constructor has a list to fill.
     */
    private List<String> set = new ArrayList<>();

    public SetSensorsAction() { }

    private SetSensorsAction(Parcel in) {
      this.id = in.readString();
      in.readStringList(this.set);
    }
  }
}
