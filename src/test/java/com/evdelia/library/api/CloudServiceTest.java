package com.evdelia.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.restful.PortalTag;
import com.evdelia.library.api.restful.device.Device;
import com.evdelia.library.util.TokenProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordevex.mobile.component.WaxDeviceRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import standin.cloud.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class CloudServiceTest {

    private PortalServer server;
    private EvdeliaService service;

    @Before
    public void startCloud() throws Exception {
        server = PortalServer.start(Paths.get("stubs/standin/cloud/seed.json"), 0);
        System.setProperty(ServiceGenerator.EvdeliaOkClient.SERVER_PROPERTY, server.url());
        AppSession.getInstance().token = "token-ann-0001";
        service = ServiceGenerator.getRestService();
    }

    @After
    public void stopCloud() {
        System.clearProperty(ServiceGenerator.EvdeliaOkClient.SERVER_PROPERTY);
        AppSession.getInstance().clear();
        server.stop();
    }

    private String hubSource(String alias) {
        Device hub = service.getDevice(service.getUserPortals("_this").get(0).getDevices().get(0));
        for (Map.Entry<String, List<String>> source : hub.getInfo().getAliases().entrySet()) {
            if (source.getValue().contains(alias)) {
                return source.getKey();
            }
        }
        throw new AssertionError(alias);
    }

    @Test
    public void tokenCallChecksTheCredentials() throws Exception {
        assertEquals("token-ann-0001", TokenProvider.fetchToken("ann@example.com", "secret123"));
        try {
            TokenProvider.fetchToken("ann@example.com", "wrong");
            fail();
        } catch (RetrofitError e) {
            assertEquals(401, e.getResponse().getStatus());
        }
    }

    @Test
    public void signedInUserReadsItselfAndItsPortal() {
        assertEquals("ann@example.com", service.getUser().getEmail());
        List<PortalTag> portals = service.getUserPortals("_this");
        assertEquals("portal1", portals.get(0).getProtalId());
        assertEquals(40, service.getPortal("portal1").getInfo().getKey().length());

        AppSession.getInstance().token = "stale";
        try {
            service.getUser();
            fail();
        } catch (RetrofitError e) {
            assertEquals(403, e.getResponse().getStatus());
        }
    }

    @Test
    public void dataSourceReadsBackWhatWasWrittenNewestFirst() {
        String rid = hubSource("custom_info");
        service.writeDataSource(rid, "{\"nameMappings\":[]}");
        List<List<String>> rows = service.getDataSourceData(rid, 2);
        assertEquals(2, rows.size());
        assertEquals("{\"nameMappings\":[]}", rows.get(0).get(1));
        assertTrue(Long.parseLong(rows.get(0).get(0)) > Long.parseLong(rows.get(1).get(0)));
    }

    @Test
    public void valveRequestChangesTheHubStatus() {
        WaxDeviceRequest request = new WaxDeviceRequest();
        WaxDeviceRequest.ValveAction valve = new WaxDeviceRequest.ValveAction();
        valve.setId("v1");
        valve.setAction("close");
        WaxDeviceRequest.Action action = new WaxDeviceRequest.Action();
        action.setValve(valve);
        request.add(action);
        service.writeDataSource(hubSource("device_request"), ServiceGenerator.getGson().toJson(request));

        String status = service.getDataSourceData(hubSource("system_status"), 1).get(0).get(1);
        JsonObject v1 = JsonParser.parseString(status).getAsJsonObject().getAsJsonArray("valves").get(0).getAsJsonObject();
        assertEquals("closed", v1.get("state").getAsString());
    }
}
