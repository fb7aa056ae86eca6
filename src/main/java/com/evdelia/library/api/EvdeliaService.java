/*
 * Declares the portal server's REST and RPC endpoints as a Retrofit interface, from which Retrofit
 * builds a client at runtime. Most endpoints come in pairs. The variant that returns a value runs
 * on the calling thread, blocking it, and throws on failure. The void variant takes a Callback as
 * its last parameter, runs asynchronously, and hands that callback either the converted body or a
 * RetrofitError. Path segments in braces are filled from @Path arguments, and @Body objects are
 * serialized by whatever converter the adapter is built with.
 */
package com.evdelia.library.api;

import com.evdelia.library.api.restful.ActivateKey;
import com.evdelia.library.api.restful.DeviceMessage;
import com.evdelia.library.api.restful.Domain;
import com.evdelia.library.api.restful.NewDeviceInfo;
import com.evdelia.library.api.restful.NewUserMessage;
import com.evdelia.library.api.restful.PortalTag;
import com.evdelia.library.api.restful.ResetMessage;
import com.evdelia.library.api.restful.ResetPasswordKey;
import com.evdelia.library.api.restful.datasource.DataSource;
import com.evdelia.library.api.restful.device.Device;
import com.evdelia.library.api.restful.portal.Portal;
import com.evdelia.library.api.restful.user.Group;
import com.evdelia.library.api.restful.user.Permission;
import com.evdelia.library.api.restful.user.User;
import com.evdelia.library.api.rpc.RPCResponse;
import com.evdelia.library.api.rpc.request.RPCRequest;
import com.evdelia.library.api.rpc.result.ListingResult;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Each path is relative to the endpoint the RestAdapter is built with. The blocks below group the
 * calls by resource: users, tokens, portals, groups, devices and domains, data sources, and RPC.
 */
public interface EvdeliaService {
	/**
	 * User
	 */
    @Headers("X-User-Agent: Android")
    @POST("/api/portals/v1/users")
    Response createUser(@Body User user);

    /**
     * Sends the same request as the blocking createUser above, including the X-User-Agent header,
     * but queues it; a Callback typed on Response gets the raw response with its body unconverted.
     */
    @Headers("X-User-Agent: Android")
    @POST("/api/portals/v1/users")
    void createUser(@Body User user,Callback<Response> callback);

	/**
	 * Sends the User as the PUT body to the path of the given id, and converts the reply back into
	 * a User.
	 */
	@PUT("/api/portals/v1/users/{user-id}")
	User updateUser(@Path("user-id") String userId, @Body User user);

	@PUT("/api/portals/v1/users/{user-id}")
	void updateUser(@Path("user-id") String userId, @Body User user, Callback<User> callback);

	/**
	 * Requests the literal path users/_this instead of an id, so unlike the overloads below it
	 * takes no user id.
	 */
	@GET("/api/portals/v1/users/_this")
	void getUser(Callback<User> callback);

	@GET("/api/portals/v1/users/_this")
	User getUser();

	@GET("/api/portals/v1/users/{user-id}")
	void getUser(@Path("user-id") String userId, Callback<User> callback);

	@GET("/api/portals/v1/users/{user-id}")
	User getUser(@Path("user-id") String userId);

	/**
	 * Adds a readtoken query parameter; Retrofit leaves a null readToken out of the URL, which
	 * makes the request the same as the one-argument form.
	 */
	@GET("/api/portals/v1/users/{user-id}")
	User getUser(@Path("user-id") String userId,@Query("readtoken") String readToken);

	@GET("/api/portals/v1/users/{user-id}")
	void getUser(@Path("user-id") String userId,@Query("readtoken") String readToken,Callback<User> callback);

	/**
	 * Unlike createUser, this posts to the singular /user path; the result is typed only as
	 * Object, so its runtime shape is whatever the converter builds.
	 */
	@POST("/api/portals/v1/user")
	Object registerNewUser(@Body NewUserMessage body);

    /**
     * Uses the same method and path as createUser; only the ActivateKey body sets this request
     * apart.
     */
    @POST("/api/portals/v1/users")
    Response activateUser(@Body ActivateKey body);

    @POST("/api/portals/v1/users")
    void activateUser(@Body ActivateKey body, Callback<Response> cb);

    /**
     * The POST overloads send a ResetMessage and the PUT overloads send a ResetPasswordKey to the
     * same path, so Java tells them apart by body type alone.
     */
    @POST("/api/portals/v1/users/reset-password")
    Response resetPassword(@Body ResetMessage body);

    @POST("/api/portals/v1/users/reset-password")
    void resetPassword(@Body ResetMessage body, Callback<Response> cb);

    @PUT("/api/portals/v1/users/reset-password")
    Response resetPassword(@Body ResetPasswordKey body);

    @PUT("/api/portals/v1/users/reset-password")
    void resetPassword(@Body ResetPasswordKey body, Callback<Response> cb);

	/**
	 * User token
	 */
	@GET("/api/portals/v1/users/_this/token")
	String getToken();

	/**
	 * reDirect carries the portal domain as a query parameter; passing null omits it, which
	 * matches the no-argument getToken.
	 */
	@GET("/api/portals/v1/users/_this/token")
	String getToken(@Query("reDirect") String portalDomain);

	/**
	 * Asks for the token of a user named by id instead of _this.
	 */
	@GET("/api/portals/v1/users/{user-id}/token")
	String getToken(@Path("user-id") String userId, @Query("reDirect") String portalDomain);

	/**
	 * The callback forms of the three token calls above, in the same order.
	 */
	@GET("/api/portals/v1/users/_this/token")
	void getToken(Callback<String> callback);

	@GET("/api/portals/v1/users/_this/token")
	void getToken(@Query("reDirect") String portalDomain, Callback<String> callback);

	@GET("/api/portals/v1/users/{user-id}/token")
	void getToken(@Path("user-id") String userId, @Query("reDirect") String portalDomain, Callback<String> callback);

	/**
	 * User readToken
	 */
	@GET("/api/portals/v1/users/_this/readtoken")
	String getReadToken();

	/**
	 * Asynchronous form of getReadToken; the callback receives the string the blocking form
	 * returns.
	 */
	@GET("/api/portals/v1/users/_this/readtoken")
	void getReadToken(Callback<String> readToken);

	/**
	 * Portal
	 */

	@POST("/api/portals/v1/users/{user-id}/portals")
	Portal createPortal(@Path("user-id") String userId, @Body Portal portal);

	/**
	 * Asynchronous form of createPortal; the callback gets the Portal converted from the reply.
	 */
	@POST("/api/portals/v1/users/{user-id}/portals")
	void createPortal(@Path("user-id") String userId, @Body Portal portal, Callback<Portal> portals);

	/**
	 * Addresses the portal by its id alone, while creation goes under the owning user's path.
	 */
	@PUT("/api/portals/v1/portals/{portal-id}")
	Portal updatePortal(@Path("portal-id") String portalId, @Body Portal portal);

	@PUT("/api/portals/v1/portals/{portal-id}")
	void updatePortal(@Path("portal-id") String portalId, @Body Portal portal, Callback<Portal> callback);

	/**
	 * Typed as a raw Response, so no body conversion is attempted and the caller reads the status
	 * from it.
	 */
	@DELETE("/api/portals/v1/portals/{portal-id}")
	Response deletePortal(@Path("portal-id") String portalId);

	@DELETE("/api/portals/v1/portals/{portal-id}")
	void deletePortal(@Path("portal-id") String portalId,Callback<Response> cb);

	@GET("/api/portals/v1/portals/{portal-id}")
	Portal getPortal(@Path("portal-id") String portalId);

	@GET("/api/portals/v1/portals/{portal-id}")
	void getPortal(@Path("portal-id") String portalId, Callback<Portal> portal);

	/**
	 * Lists portal tags from the singular /portal/ path, trailing slash included; getUserPortals
	 * below lists by user id instead.
	 */
	@GET("/api/portals/v1/portal/")
	List<PortalTag> getPortals();

	@GET("/api/portals/v1/portal/")
	void getPortals(Callback<List<PortalTag>> portalTags);

	/**
	 * The options=devices query is fixed in the relative URL, so it goes out on every call; the
	 * user id fills only the path.
	 */
	@GET("/api/portals/v1/users/{user-id}/portals?options=devices")
	List<PortalTag> getUserPortals(@Path("user-id") String userId);

	@GET("/api/portals/v1/users/{user-id}/portals?options=devices")
	void getUserPortals(@Path("user-id") String userId, Callback<List<PortalTag>> portalTags);

	/**
	 * Reads the shares sub-resource of the user's portals, typed as the same PortalTag list as
	 * getUserPortals.
	 */
	@GET("/api/portals/v1/users/{user-id}/portals/shares")
	List<PortalTag> getPortalsWithShare(@Path("user-id") String userId);

	@GET("/api/portals/v1/users/{user-id}/portals/shares")
	void getPortalsWithShare(@Path("user-id") String userId, Callback<List<PortalTag>> portalTags);

	/**
	 * Narrows the shares listing to one portal, taking both ids as path segments.
	 */
	@GET("/api/portals/v1/users/{user-id}/portals/{portal-id}/shares")
	List<PortalTag> getPortalWithShare(@Path("user-id") String userId, @Path("portal-id") String portalId);

	@GET("/api/portals/v1/users/{user-id}/portals/{portal-id}/shares")
	void getPortalWithShare(@Path("user-id") String userId, @Path("portal-id") String portalId,
							Callback<List<PortalTag>> portalTags);

	/**
	 * Posts a Permission to one portal's shares and converts the reply into a PortalTag list.
	 */
	@POST("/api/portals/v1/users/{user-id}/portals/{portal-id}/shares")
	List<PortalTag> createUserPortalShare(@Path("user-id") String userId, @Path("portal-id") String portalId,
										  @Body Permission tag);

	@POST("/api/portals/v1/users/{user-id}/portals/{portal-id}/shares")
	void createUserPortalShare(@Path("user-id") String userId, @Path("portal-id") String portalId, @Body Permission tag,
							   Callback<List<PortalTag>> portalTags);



	/**
	 * Groups
	 */
	@GET("/api/portals/v1/groups/{group-id}")
	void getGroup(@Path("group-id") String groupId,Callback<Group> cb);

	/**
	 * Sends the Group to its own id path, while creation goes through the user path below; every
	 * group call here is asynchronous only.
	 */
	@PUT("/api/portals/v1/groups/{group-id}")
	void updateGroup(@Path("group-id") String groupId,@Body Group group,Callback<Group> cb);

	@POST("/api/portals/v1/users/{user-id}/groups")
	void createGroupUnderUser(@Path("user-id") String userId, @Body Group group, Callback<Group> cb);

	/**
	 * Devices
	 */
	@GET("/api/portals/v1/devices/{device-id}")
	void getDevice(@Path("device-id") String deviceId, Callback<Device> device);

	/**
	 * Blocking form of getDevice above.
	 */
	@GET("/api/portals/v1/devices/{device-id}")
	Device getDevice(@Path("device-id") String deviceId);

	@PUT("/api/portals/v1/devices/{device-id}")
	Device updateDevice(@Path("device-id") String deviceId, @Body Device device);

	@PUT("/api/portals/v1/devices/{device-id}")
	void updateDevice(@Path("device-id") String deviceId, @Body Device device, Callback<Device> callback);

	/**
	 * Posts NewDeviceInfo to the singular /device path and gets back a DeviceMessage rather than a
	 * Device; createPortalDevices below adds a Device under a portal instead.
	 */
	@POST("/api/portals/v1/device")
	DeviceMessage createNewDevice(@Body NewDeviceInfo deviceInfo);

	@POST("/api/portals/v1/device")
	void createNewDevice(@Body NewDeviceInfo deviceInfo, Callback<DeviceMessage> cb);

	@POST("/api/portals/v1/portals/{portal-id}/devices")
	Device createPortalDevices(@Path("portal-id") String portalId, @Body Device device);

	@POST("/api/portals/v1/portals/{portal-id}/devices")
	void createPortalDevices(@Path("portal-id") String portalId, @Body Device device, Callback<Device> callback);

	/**
	 * Domain updates exist only in asynchronous form.
	 */
	@PUT("/api/portals/v1/domains/{domain-id}")
	void updateDomain(@Path("domain-id") String domainId, @Body Domain domain, Callback<Domain> callback);

	/**
	 * Uses the singular /domain/ path with a trailing slash, like getPortals.
	 */
	@GET("/api/portals/v1/domain/")
	List<Domain> getDomains();

	@GET("/api/portals/v1/domain/")
	void getDomains(Callback<List<Domain>> domainList);

	/**
	 * Returns the raw Response, so callers inspect the status rather than a converted body.
	 */
	@DELETE("/api/portals/v1/devices/{device-id}")
	Response deleteDevice(@Path("device-id") String id);

	@DELETE("/api/portals/v1/devices/{device-id}")
	void deleteDevice(@Path("device-id") String id,Callback<Response> cb);

	/**
	 * DataSource Api
	 */

	@POST("/api/portals/v1/data-sources/{data-source-id}/data")
	Response writeDataSource(@Path("data-source-id") String dataSourceId, @Body String data);

    /**
     * A TypedOutput body bypasses the converter and goes out with its own mime type and bytes,
     * whereas the String overload above is serialized by the converter.
     */
    @POST("/api/portals/v1/data-sources/{data-source-id}/data")
	Response writeDataSource(@Path("data-source-id") String dataSourceId, @Body TypedOutput data);

	/**
	 * Returns Object instead of Response, so the reply is run through the converter.
	 */
	@POST("/api/portals/v1/data-sources/{data-source-id}/data")
	Object writeDataSource(@Path("data-source-id") String dataSourceId, @Body TypedInput data);

	/**
	 * The Integer body is serialized by the converter, just like the String form.
	 */
	@POST("/api/portals/v1/data-sources/{data-source-id}/data")
	void writeDataSource(@Path("data-source-id") String dataSourceId, @Body Integer data,
                    Callback<Response> callback);

    @POST("/api/portals/v1/data-sources/{data-source-id}/data")
    void writeDataSource(@Path("data-source-id") String dataSourceId, @Body String data,
                    Callback<Response> callback);

    @POST("/api/portals/v1/data-sources/{data-source-id}/data")
	void writeDataSource(@Path("data-source-id") String dataSourceId,
						 @Body TypedOutput data, Callback<Response> response);

	/**
	 * Asynchronous TypedInput write; its callback is typed Object, matching what the blocking form
	 * returns.
	 */
	@POST("/api/portals/v1/data-sources/{data-source-id}/data")
	void writeDataSource(@Path("data-source-id") String dataSourceId,
						 @Body TypedInput data, Callback<Object> response);

	/**
	 * limit caps how many entries come back; the reply is a list of string lists, so callers parse
	 * any values themselves.
	 */
	@GET("/api/portals/v1/data-sources/{data-source-id}/data")
	ArrayList<List<String>> getDataSourceData(@Path("data-source-id") String dataSourceId, @Query("limit") Integer number);

	@GET("/api/portals/v1/data-sources/{data-source-id}/data")
	void getDataSourceData(@Path("data-source-id") String dataSourceId, @Query("limit") Integer number,
                         Callback<ArrayList<List<String>>> callback);

	/**
	 * Selects by a time window instead of a count; a null bound is left out of the query.
	 */
	@GET("/api/portals/v1/data-sources/{data-source-id}/data")
	ArrayList<List<String>> getDataSourceData(@Path("data-source-id") String dataSourceId, @Query("starttime") Long starttime, @Query("endtime") Long endtime);

	@GET("/api/portals/v1/data-sources/{data-source-id}/data")
	void getDataSourceData(@Path("data-source-id") String dataSourceId, @Query("starttime") Long starttime, @Query("endtime") Long endtime,
                         Callback<ArrayList<List<String>>> callback);

	/**
	 * Fetches the data source resource itself rather than its /data values.
	 */
	@GET("/api/portals/v1/data-sources/{data-source-id}")
	DataSource getDataSource(@Path("data-source-id") String dataSourceId);

	@GET("/api/portals/v1/data-sources/{data-source-id}")
	void getDataSource(@Path("data-source-id") String dataSourceId,Callback<DataSource> cb);


	/**
	 * RPC Api
	 */

	@POST("/onep:v1/rpc/process")
	List<RPCResponse<Object>> callRPCMap(@Body RPCRequest request);

	/**
	 * Every RPC call posts to the same process path. The variants differ only in the Java type the
	 * reply is converted into, so the caller picks the one that matches the procedure in its
	 * RPCRequest.
	 */
	@POST("/onep:v1/rpc/process")
	void callRPCMap(@Body RPCRequest request, Callback<List<RPCResponse<Object>>> callback);

	/**
	 * Results are typed as String.
	 */
	@POST("/onep:v1/rpc/process")
	List<RPCResponse<String>> callRPCCreateDataport(@Body RPCRequest request);

	@POST("/onep:v1/rpc/process")
	void callRPCCreateDataport(@Body RPCRequest request, Callback<List<RPCResponse<String>>> callback);

	/**
	 * Read results arrive as a list of string lists.
	 */
	@POST("/onep:v1/rpc/process")
	List<RPCResponse<List<List<String>>>> callRPCRead(@Body RPCRequest request);

	@POST("/onep:v1/rpc/process")
	void callRPCRead(@Body RPCRequest request, Callback<List<RPCResponse<List<List<String>>>>> callback);

	/**
	 * Write results are typed as Long.
	 */
	@POST("/onep:v1/rpc/process")
	List<RPCResponse<Long>> callRPCWrite(@Body RPCRequest request);

	@POST("/onep:v1/rpc/process")
	void callRPCWrite(@Body RPCRequest request, Callback<List<RPCResponse<Long>>> callback);

	/**
	 * Lookup results are typed as String.
	 */
	@POST("/onep:v1/rpc/process")
	List<RPCResponse<String>> callRPCLookup(@Body RPCRequest request);

	@POST("/onep:v1/rpc/process")
	void callRPCLookup(@Body RPCRequest request, Callback<List<RPCResponse<String>>> callback);

	/**
	 * Listing results are converted into ListingResult objects.
	 */
	@POST("/onep:v1/rpc/process")
	List<RPCResponse<ListingResult>> callRPCListing(@Body RPCRequest request);

	@POST("/onep:v1/rpc/process")
	void callRPCListing(@Body RPCRequest request, Callback<List<RPCResponse<ListingResult>>> callback);

}
