/*
 * Fetches Nest data over HTTP and turns it into structure and thermostat lists, keeping the access
 * token and the chosen structure and thermostat in Hawk storage. The three fetch methods all go
 * through sendRequest. It attaches the stored token as a bearer header and reports the outcome to
 * a NestCallback. On a 307 it stores the redirect host in the shared static baseUrl and reruns the
 * same fetch through a RetryAction, so later requests also go to that host. logout sends a DELETE
 * for the token, clears the hub's Nest data source and then removes the local keys.
 */
package com.lordevex.mobile.nest;

import android.text.TextUtils;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.EvdeliaCallback;
import com.evdelia.library.api.ServiceGenerator;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.nestlabs.sdk.CompletionListenerWrapper;
import com.nestlabs.sdk.NestAPI;
import com.lordevex.mobile.PrefsHelper;
import com.lordevex.mobile.component.NestStructure;
import com.lordevex.mobile.component.NestThermostat;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

import retrofit.RetrofitError;
import retrofit.client.Response;
import timber.log.Timber;
import com.orhanobut.hawk.Hawk;

public final class NestApi {
   public PrefsHelper preferences;
   /**
    * One client per instance; sendRequest replaces its Authorization header before every GET.
    */
   public AsyncHttpClient httpClient;
   /**
    * Static, so a redirect seen by any instance changes the host for all of them; null means
    * getBaseUrl falls back to the default.
    */
   public static String baseUrl = null;

   public NestApi() {
      this.preferences = new PrefsHelper();
      this.httpClient = new AsyncHttpClient();
      // Reject relative and circular redirects
      this.httpClient.setEnableRedirects(true, false, false);
   }

   /**
    * GETs the base URL itself, the whole data tree. The retry re-invokes this method so the URL is
    * rebuilt from the updated baseUrl.
    */
   public final void fetchAll(final NestCallback callback) {
      this.sendRequest(getBaseUrl(), callback, new RetryAction() {
         @Override
         public final void retry() {
            NestApi.this.fetchAll(callback);
         }
      });
   }

   public final void fetchStructure(final String structureId, final NestCallback callback) {
      // Both the default base and extractBaseUrl end in "/", so a structure id s gives base +
      // "structures/s".
      this.sendRequest(String.format("%s%s%s", getBaseUrl(), "structures/", structureId), callback, new RetryAction() {
         @Override
         public final void retry() {
            NestApi.this.fetchStructure(structureId, callback);
         }
      });
   }

   public final void fetchThermostat(final String thermostatId, final NestCallback callback) {
      this.sendRequest(String.format("%s%s%s", getBaseUrl(), "devices/thermostats/", thermostatId), callback, new RetryAction() {
         @Override
         public final void retry() {
            NestApi.this.fetchThermostat(thermostatId, callback);
         }
      });
   }

   /**
    * Goes through the Nest SDK singleton, not httpClient or the stored token, writing "off" to the
    * thermostat's hvac_mode node.
    */
   public static void setHvacOff(String thermostatId, com.nestlabs.sdk.Callback listener) {
      NestAPI.ValueSetter sdkApi = NestAPI.getInstance().setter;
      String path = "devices/thermostats/" + thermostatId + "/hvac_mode";
      sdkApi.root.child(path).setValue("off", new CompletionListenerWrapper(listener));
   }

   public final void logout() {
      // The token must be read here, before the deletions below remove it.
      String url = ServiceGenerator.onServer(String.format("https://api.vendor.example/auth/access_tokens/%s", (String) Hawk.get("NEST_AUTH_ACCESS_TOKEN")));
      // The response is discarded, and the local keys are removed without waiting for it.
      this.httpClient.delete(URI.create(url).normalize().toString(), new BlackholeHttpResponseHandler());
      // Requires AppSession to have a selected hub.
      String clearDataRid = AppSession.getInstance().selectedHub.getNestClearDataRid();
      if(!TextUtils.isEmpty(clearDataRid)) {
         EvdeliaCallback<Response> clearCallback = new EvdeliaCallback<Response>() {
            @Override
            public final void failure(RetrofitError error) {
               Timber.d(String.format("clear nest from exo failed, error: %s", error.toString()));
            }

            @Override
            public final void success(Response o, Response response) {
            }
         };
         // Overwrites the hub's Nest data source with an empty string; a failure is only logged.
         ServiceGenerator.getRestService().writeDataSource(clearDataRid, "", clearCallback);
      }

      Hawk.delete("NEST_AUTH_ACCESS_TOKEN");
      Hawk.delete("NEST_AUTH_FAILURE");
      Hawk.delete("NEST_STRUCTURE_ID");
      Hawk.delete("NEST_STRUCTURE_NAME");
      Hawk.delete("NEST_THERMOSTAT_ID");
      Hawk.delete("NEST_THERMOSTAT_NAME");
   }

   private void sendRequest(final String url, final NestCallback callback, final RetryAction retry) {
      // Read on every request, so a token stored after this object was built is still used.
      String authorization = String.format("Bearer %s", (String) Hawk.get("NEST_AUTH_ACCESS_TOKEN"));
      // Removing first keeps the shared client from sending two Authorization headers.
      this.httpClient.removeHeader("Authorization");
      this.httpClient.addHeader("Authorization", authorization);
      NestJsonHandler jsonHandler = new NestJsonHandler() {
         @Override
         public final void handleJson(JSONObject json) {
            // A successful fetch clears the failure marker that a 401 sets below.
            Hawk.delete("NEST_AUTH_FAILURE");
            callback.onSuccess(json);
         }

         @Override
         public final void handleError(String error, int statusCode, Header[] response) {
            // The redirect host becomes the base for this retry and all later requests. When no
            // parseable location is found, baseUrl is reset to null, so later requests go back to
            // the default host.
            if(statusCode == 307) {
               String location = NestApi.findLocationHeader(response);
               baseUrl = NestApi.extractBaseUrl(location);
               if(baseUrl == null) {
                  callback.onFailure(String.format("Redirect failed due to bad URL: %s", location));
               } else {
                  retry.retry();
               }
            } else if(statusCode == 401) {
               // Marks the stored token as rejected before telling the caller.
               PrefsHelper.put("NEST_AUTH_FAILURE", "");
               callback.onUnauthorized();
            } else {
               // For example, a 500 gives "Nest request to <url> failed with status code 500 and
               // message " followed by the handler's message, which is empty unless the body was a
               // JSON array.
               callback.onFailure(String.format("Nest request to %s failed with status code %d and message %s", url, statusCode, error));
            }

         }
      };
      this.httpClient.get(url, jsonHandler);
   }

   /**
    * Matches the header name case-insensitively and returns the first value that parses as a URL.
    * Unparseable values are logged and the search continues, and null is returned if none fits.
    */
   private static String findLocationHeader(Header[] headers) {
      for(Header header : headers) {
         if("location".equals(header.getName().toLowerCase())) {
            String location = header.getValue();

            try {
               URL url = new URL(location);
               return url.toString();
            } catch (MalformedURLException ex) {
               Timber.d(String.format("Could not parse URL in location header: %s", location));
            }
         }
      }

      return null;
   }

   public static String extractBaseUrl(String urlString) {
      String baseUrl = null;

      try {
         URL url = new URL(urlString);
         // URLs without an explicit port report -1
         int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
         baseUrl = String.format("%s://%s:%s/", url.getProtocol(), url.getHost(), port);
      } catch (MalformedURLException ex) {
         Timber.d(String.format("Could not parse base URL for \"%s\"", urlString));
      }

      return baseUrl;
   }

   private static String getBaseUrl() {
      // Prefers a host learned from a redirect over the default endpoint.
      return baseUrl != null?baseUrl:ServiceGenerator.onServer("https://developer-api.nest.com/");
   }

   /**
    * True once any token is stored, whether or not the server still accepts it.
    */
   public static boolean hasAccessToken() {
      return Hawk.get("NEST_AUTH_ACCESS_TOKEN") != null;
   }

   /**
    * True when a thermostat id has been stored, whatever the list saved by parseThermostats holds.
    */
   public static boolean hasThermostat() {
      return getThermostatId() != null;
   }

   public static String getThermostatId() {
      return Hawk.get("NEST_THERMOSTAT_ID");
   }

   public static String getStructureId() {
      return Hawk.get("NEST_STRUCTURE_ID");
   }

   /**
    * Reads every entry under "structures", taking structure_id and name from each. Order follows
    * the JSON key iteration. A missing field stops parsing, and the structures read so far are
    * returned.
    */
   public static List<NestStructure> parseStructures(JSONObject json) {
      ArrayList<NestStructure> structures = new ArrayList<>();

      try {
         JSONObject structureArray = json.getJSONObject("structures");
         Iterator<String> structuresJson = structureArray.keys();

         while(structuresJson.hasNext()) {
            String structureNode = structuresJson.next();
            JSONObject structure = structureArray.getJSONObject(structureNode);
            NestStructure nestStructure = new NestStructure();
            nestStructure.setId(structure.getString("structure_id"));
            nestStructure.setName(structure.getString("name"));
            structures.add(nestStructure);
         }
      } catch (JSONException ex) {
         Timber.d(String.format("An error occurred while parsing JSON structures: %s", ex.toString()));
      }

      return structures;
   }

   /**
    * Looks up the structure's "thermostats" id array and resolves each id in devices.thermostats.
    * A structure without that key yields an empty list. A parse error returns the thermostats read
    * before it.
    */
   public static List<NestThermostat> parseThermostats(JSONObject json, String structureId) {
      ArrayList<NestThermostat> thermostats = new ArrayList<>();

      try {
         JSONObject structureNode = json.getJSONObject("structures").getJSONObject(structureId);
         if(structureNode != null && structureNode.has("thermostats")) {
            JSONArray thermostatKeys = structureNode.getJSONArray("thermostats");
            JSONObject allThermostatsObj = json.getJSONObject("devices").getJSONObject("thermostats");

            for(int i = 0; i < thermostatKeys.length(); ++i) {
               String thermostatId = thermostatKeys.getString(i);
               JSONObject thermostatNode = allThermostatsObj.getJSONObject(thermostatId);
               NestThermostat thermostat = new NestThermostat();
               thermostat.setId(thermostatNode.getString("device_id"));
               thermostat.setName(thermostatNode.getString("name"));
               thermostat.setHvacMode(thermostatNode.getString("hvac_mode"));
               thermostat.setIsOnline(thermostatNode.getString("is_online"));
               thermostats.add(thermostat);
            }
         }
      } catch (JSONException ex) {
         Timber.d(String.format("An error occurred while parsing JSON thermostats: %s", ex.toString()));
      }

      // Saved under NEST_THERMOSTATS in every case, including an empty or partial list after an
      // error.
      PrefsHelper.put("NEST_THERMOSTATS", thermostats);
      return thermostats;
   }
}
