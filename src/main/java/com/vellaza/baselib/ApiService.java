/*
 * Declares the backend's HTTP endpoints as annotated Retrofit methods, from which Retrofit
 * generates an implementation at runtime. Each method returns a Call that sends one request when
 * executed or enqueued and converts the response body into the declared type. A Call runs only
 * once, so a retry needs clone(). Most methods take the Authorization value as an ordinary
 * argument, so the caller passes it on every request; sign-up, login, resend and request-access
 * declare none. Localised endpoints carry the language in the {currentlocale} path segment. Paths
 * with a leading slash resolve from the host root of the base URL, while paths without one are
 * appended to the base URL's own path.
 */
package com.vellaza.baselib;

import com.vellaza.baselib.model.Appuser;
import com.vellaza.baselib.model.Banner;
import com.vellaza.baselib.model.BroadCastListModel;
import com.vellaza.baselib.model.Broadcast;
import com.vellaza.baselib.model.Buckets;
import com.vellaza.baselib.model.Category;
import com.vellaza.baselib.model.CommentResponse;
import com.vellaza.baselib.model.Device;
import com.vellaza.baselib.model.Document;
import com.vellaza.baselib.model.HashSequenceModel;
import com.vellaza.baselib.model.JsonModel;
import com.vellaza.baselib.model.MyPrapatra;
import com.vellaza.baselib.model.MyReport;
import com.vellaza.baselib.model.MyReportList;
import com.vellaza.baselib.model.PageD;
import com.vellaza.baselib.model.PageG;
import com.vellaza.baselib.model.PageL;
import com.vellaza.baselib.model.Pages;
import com.vellaza.baselib.model.PostComment;
import com.vellaza.baselib.model.PrapatraCollection;
import com.vellaza.baselib.model.RSAKeyModel;
import com.vellaza.baselib.model.RequestAccessModel;
import com.vellaza.baselib.model.SearchModel;
import com.vellaza.baselib.model.Upload;
import com.vellaza.baselib.model.booking_model.BookingDetailModel;
import com.vellaza.baselib.model.booking_model.BookingHistoryModel;
import com.vellaza.baselib.model.booking_model.BookingRequestModel;
import com.vellaza.baselib.model.booking_model.BookingResponse;
import com.vellaza.baselib.model.booking_model.CancellationResponse;
import com.vellaza.baselib.model.booking_model.FacilitiesListModel;
import com.vellaza.baselib.model.booking_model.FacilityProviderModel;
import com.vellaza.baselib.model.business_center_model.BusinessCenterCustomFieldsResponseModel;
import com.vellaza.baselib.model.category_list_model.CategoryListModel;
import com.vellaza.baselib.model.create_order_model.CreateOrderModel;
import com.vellaza.baselib.model.form_model.FormSubmissionDetailsModel;
import com.vellaza.baselib.model.form_model.RenderPrapatraModel;
import com.vellaza.baselib.model.notification_logger_model.NotificationLoggerModel;
import com.vellaza.baselib.model.notification_logger_model.NotificationPostParams;
import com.vellaza.baselib.model.order_history_list_model.OrderHistoryListModel;
import com.vellaza.baselib.model.payment_credentail_model.PaymentCredentialModel;
import com.vellaza.baselib.model.payment_link_model.PaymentLinkModel;
import com.vellaza.baselib.model.post_order_data_model.PostOrderModel;
import com.vellaza.baselib.model.post_order_payment_link_model.PaymentLinkOrderModel;
import com.vellaza.baselib.model.product_history_detail_model.ProductHistoryDetailModel;
import com.vellaza.baselib.model.task_model.TaskDetail;
import com.vellaza.baselib.model.update_order_model.UpdateOrderModel;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit definitions of the backend API endpoints used by the app.
 */
public interface ApiService {

    // AppUser sign-up
    @POST("/api/v1/appusers")
    Call<Appuser> createAppUser(@Body Appuser appuser);

    // AppUser login
    @POST("/api/v1/appusers/authenticate")
    Call<Appuser> authenticateAppUser(@Body Appuser appuser);

    //Get AppUser details
    @GET("/api/v1/{currentlocale}/appusers/me")
    Call<Appuser> getAppUser(@Header("Authorization") String authkey,
                             @Path("currentlocale") String lang);

    // Update AppUser details
    @POST("/api/v1/{currentlocale}/appusers/me/update")
    Call<Appuser> updateAppUser(@Header("Authorization") String authkey,
                                @Path("currentlocale") String lang, @Body Appuser appuser);

    // Get Categories
    @GET("api/v1/{currentlocale}/categories.json")
    Call<List<Category>> getCategories(@Header("Authorization") String authkey,
                                       @Path("currentlocale") String lang);

    /**
     * Lists one page of a bucket's pages. Because page is a primitive int it is always sent, so
     * bucket 5 with page 2 becomes buckets/5/pages.json?page=2.
     */
    @GET("api/v1/{currentlocale}/buckets/{bucket_id}/pages.json")
    Call<Pages> listBucketPages(@Header("Authorization") String authkey,
                                @Path("currentlocale") String lang,
                                @Path("bucket_id") int bucketId,
                                @Query("page") int page);

    /**
     * Fetches a single page of a bucket and converts its body into PageD.
     */
    @GET("api/v1/{currentlocale}/buckets/{bucket_id}/pages/{id}.json")
    Call<PageD> getBucketPage(@Header("Authorization") String authkey,
                              @Path("currentlocale") String lang,
                              @Path("bucket_id") int bucketId,
                              @Path("id") int id);

    /**
     * Same URL and parameters as getBucketPage; only the target type of the conversion, PageL,
     * differs, so a change to this path must be mirrored in all three page methods.
     */
    @GET("api/v1/{currentlocale}/buckets/{bucket_id}/pages/{id}.json")
    Call<PageL> getBucketPageDetail(@Header("Authorization") String authkey,
                                    @Path("currentlocale") String lang,
                                    @Path("bucket_id") int bucketId,
                                    @Path("id") int id);

    /**
     * Third view of the same page endpoint, this time converted into PageG.
     */
    @GET("api/v1/{currentlocale}/buckets/{bucket_id}/pages/{id}.json")
    Call<PageG> getBucketPageSummary(@Header("Authorization") String authkey,
                                     @Path("currentlocale") String lang,
                                     @Path("bucket_id") int bucketId,
                                     @Path("id") int id);

    /**
     * The me segment means the server picks the user from the Authorization value; no user id is
     * passed, only the locale and the page number.
     */
    @GET("api/v1/{currentlocale}/me/broadcasts.json")
    Call<BroadCastListModel> getBroadcasts(@Header("Authorization") String authkey,
                                           @Path("currentlocale") String lang,
                                           @Query("page") int page);

    /**
     * Int path values are written as decimal text, so id 42 requests broadcasts/42.json under the
     * given locale.
     */
    @GET("api/v1/{currentlocale}/broadcasts/{id}.json")
    Call<Broadcast> getBroadcast(@Header("Authorization") String authkey,
                                 @Path("currentlocale") String lang, @Path("id") int id);

    /**
     * Sends the Device object as the request body; the path has no locale segment.
     */
    @POST("api/v1/devices.json")
    Call<Device> registerDevice(@Header("Authorization") String authkey,
                                @Body Device device);

    /**
     * Paged list of buckets; page is always included in the query string.
     */
    @GET("api/v1/{currentlocale}/buckets.json")
    Call<Buckets> getBuckets(@Header("Authorization") String authkey,
                             @Path("currentlocale") String lang,
                             @Query("page") int page);

    /**
     * The homepage layout is converted into JsonModel rather than a dedicated layout type.
     */
    @GET("api/v1/{currentlocale}/layout/homepage.json")
    Call<JsonModel> getHomepageLayout(@Header("Authorization") String authkey,
                                      @Path("currentlocale") String lang);

    /**
     * Retrofit expands the int array into one repeated parameter per element, so {3, 7} sends
     * prapatra_data_id[] twice, once with 3 and once with 7. An empty array adds no parameter at
     * all, and the brackets are part of the parameter name.
     */
    @GET("/api/v1/{currentlocale}/fetch-form-submission-data")
    Call<TaskDetail> getFormSubmissionData(@Header("Authorization") String authkey,
                                           @Path("currentlocale") String lang,
                                           @Query("prapatra_data_id[]") int[] taskIds);

    /**
     * The search text is URL-encoded into the query parameter; a null query is left out of the URL
     * rather than sent as empty.
     */
    @GET("/api/v1/{currentlocale}/info-center/search")
    Call<SearchModel> searchInfoCenter(@Header("Authorization") String authkey,
                                       @Path("currentlocale") String lang,
                                       @Query("query") String query);

    /**
     * The path id comes after the body here; Retrofit binds parameters by their annotations, not
     * by position, so the order has no effect on the request.
     */
    @POST("api/v1/me/forms/{prapatra_id}/new")
    Call<MyPrapatra> submitForm(@Header("Authorization") String authkey,
                                @Body MyPrapatra prapatra,
                                @Path("prapatra_id") int prapatra_id);

    /**
     * Posts the model and converts the reply back into the same HashSequenceModel type, so callers
     * read the server's result from the returned object rather than the one they sent.
     */
    @POST("api/v1/calculate-hash-payumoney")
    Call<HashSequenceModel> calculatePayuHash(@Header("Authorization") String authkey,
                                        @Body HashSequenceModel model);

    /**
     * The Java parameter is named prapatra_id but fills the {id} segment. The raw ResponseBody is
     * not converted, and the caller must close it to release the connection.
     */
    @POST("api/v1/me/payment/verify/{id}")
    Call<ResponseBody> verifyPayment(@Header("Authorization") String authkey,
                                     @Path("id") int prapatra_id,
                                     @Body UpdateOrderModel updateOrderModel);

    /**
     * Uses the v2 form path under the locale segment; the id fills {id} and is returned as a
     * RenderPrapatraModel.
     */
    @GET("api/v1/{currentlocale}/v2/forms/{id}/render.json")
    Call<RenderPrapatraModel> getRenderedForm(@Header("Authorization") String authkey,
                                              @Path("currentlocale") String lang,
                                              @Path("id") int prapatra_id);

    /**
     * Two ids fill the path. The mode string is an optional query parameter that is dropped from
     * the URL when null.
     */
    @GET("api/v1/{currentlocale}/me/forms/{prapatra_id}/mysubmission/{id}.json")
    Call<FormSubmissionDetailsModel> getMySubmission(@Header("Authorization") String authkey,
                                                     @Path("currentlocale") String lang,
                                                     @Path("prapatra_id") int prapatra_id,
                                                     @Path("id") int id,
                                                     @Query("mode") String mode);

    /**
     * order_id is text and always sent unless null, while payment_id, being an int, is always
     * present in the query string.
     */
    @GET("api/v1/fetch-ccavenue-rsa-key")
    Call<RSAKeyModel> getCcavenueRsaKey(@Header("Authorization") String authkey,
                                        @Query("order_id") String order_id,
                                        @Query("payment_id") int payment_id);

    /**
     * Takes only the Authorization value, with no locale or query parameters.
     */
    @GET("api/v1/payment-credential")
    Call<PaymentCredentialModel> getPaymentCredential(@Header("Authorization") String authkey);

    /**
     * page_no is bound to the page query parameter; a null mode is omitted.
     */
    @GET("api/v1/me/reports")
    Call<MyReportList> getReports(@Header("Authorization") String authkey,
                                  @Query("page") int page_no,
                                  @Query("mode") String mode);

    /**
     * Single report fetched under app_reports, a different path prefix from the me/reports list
     * and create endpoints.
     */
    @GET("api/v1/app_reports/{id}")
    Call<MyReport> getReport(@Header("Authorization") String authkey,
                             @Path("id") int report_id,
                             @Query("mode") String mode);

    /**
     * Banners are returned as a single Banner object, not a list.
     */
    @GET("api/v1/banners")
    Call<Banner> getBanners(@Header("Authorization") String authkey);

    /**
     * The leading slash resolves from the host root, unlike the relative report paths above.
     */
    @POST("/api/v1/me/reports/new")
    Call<MyReport> createReport(@Header("Authorization") String authkey,
                                @Body MyReport report);

    @PUT
    Call<ResponseBody> uploadToUrl(@Url String url,
                                   @Header("Content-Type") String contentType,
                                   @Body RequestBody file);

    /**
     * Creates an upload record from the Upload body and returns the server's Upload.
     */
    @POST("/api/v1/uploads")
    Call<Upload> createUpload(@Header("Authorization") String authkey, @Body Upload upload);

    /**
     * Posts a comment; the reply is a CommentResponse rather than the PostComment type that was
     * sent.
     */
    @POST("api/v1/comments")
    Call<CommentResponse> postComment(@Header("Authorization") String authkey, @Body PostComment comment);

    /**
     * Creates a document record under the host-root documents path.
     */
    @POST("/api/v1/documents")
    Call<Document> createDocument(@Header("Authorization") String authkey, @Body Document document);

    /**
     * Logout sends both the Authorization value and an Appuser body.
     */
    @POST("/api/v1/appusers/logout")
    Call<Appuser> logoutAppUser(@Header("Authorization") String authkey, @Body Appuser appuser);

    /**
     * Paged facility search; page_no is always sent, while a null query string is omitted.
     */
    @GET("api/v1/{currentlocale}/facilities")
    Call<FacilitiesListModel> getFacilities(@Header("Authorization") String authkey,
                                            @Path("currentlocale") String lang,
                                            @Query("page") int page_no,
                                            @Query("query") String query);

    /**
     * Called without an Authorization header; the Appuser body identifies whom to resend to.
     */
    @POST("/api/v1/appusers/resend")
    Call<Appuser> resendVerification(@Body Appuser appuser);

    @POST("/api/v1/me/bookings/{id}/request-to-cancel")
    Call<CancellationResponse> requestBookingCancellation(@Header("Authorization") String auth,
                                                          @Path("id") int booking_id);

    /**
     * facility_id is a String here, unlike the int ids elsewhere. The boxed Integer parameters may
     * be null, in which case number_of_seats or duration is left out of the query. booking_date is
     * passed through as the caller formats it.
     */
    @GET("api/v1/{currentlocale}/facilities/{facility_id}/slots")
    Call<FacilityProviderModel> getFacilitySlots(@Header("Authorization") String authKey,
                                                 @Path("currentlocale") String lang,
                                                 @Path("facility_id") String facility_id,
                                                 @Query("booking_date") String booking_date,
                                                 @Query("number_of_seats") Integer number_of_seats,
                                                 @Query("duration") Integer duration);

    /**
     * Shares BookingRequestModel and BookingResponse with createBookingWithPayment; only the path
     * decides whether payment is involved.
     */
    @POST("/api/v1/me/bookings/create-without-payment")
    Call<BookingResponse> createBookingWithoutPayment(@Header("Authorization") String authKey,
                                                      @Body BookingRequestModel model);

    /**
     * Same body and reply types as the no-payment variant, posted to the create-with-payment path.
     */
    @POST("/api/v1/me/bookings/create-with-payment")
    Call<BookingResponse> createBookingWithPayment(@Header("Authorization") String authKey,
                                                   @Body BookingRequestModel model);

    /**
     * Both mode and page are query parameters, so page 1 with mode m gives bookings?mode=m&page=1.
     */
    @GET("/api/v1/{currentlocale}/me/bookings")
    Call<BookingHistoryModel> getBookings(@Header("Authorization") String authKey,
                                           @Path("currentlocale") String lang,
                                           @Query("mode") String mode,
                                           @Query("page") int page_no);

    /**
     * Returns the raw body unconverted; the caller must read and close it.
     */
    @GET("api/v1/play-store-presence")
    Call<ResponseBody> getPlayStorePresence(@Header("Authorization") String auth);

    /**
     * Custom field definitions are fetched per locale with only the Authorization value.
     */
    @GET("/api/v1/{currentlocale}/business-center-fields")
    Call<BusinessCenterCustomFieldsResponseModel> getBusinessCenterFields(@Header("Authorization") String auth,
                                                                          @Path("currentlocale") String lang);

    /**
     * Posts the order data and converts the reply into CreateOrderModel, the same type returned by
     * createPaymentLinkOrder.
     */
    @POST("api/v1/me/product_categories/order")
    Call<CreateOrderModel> createProductOrder(@Header("Authorization") String auth,
                                              @Body PostOrderModel postOrderModel);

    /**
     * The order_type query filters the history; a null type is dropped from the URL.
     */
    @GET("api/v1/{currentlocale}/me/product_categories/order-history")
    Call<OrderHistoryListModel> getProductOrderHistory(@Header("Authorization") String auth,
                                                       @Path("currentlocale") String lang,
                                                       @Query("order_type") String type);

    /**
     * Product categories for the current user, localised by the path segment.
     */
    @GET("api/v1/{currentlocale}/me/product_categories")
    Call<CategoryListModel> getProductCategories(@Header("Authorization") String auth,
                                                  @Path("currentlocale") String lang);

    /**
     * Detail of one product order; it shares ProductHistoryDetailModel with the payment-link order
     * detail.
     */
    @GET("api/v1/{currentlocale}/me/product_categories/order-history/{id}")
    Call<ProductHistoryDetailModel> getProductOrderDetail(@Header("Authorization") String auth,
                                                          @Path("currentlocale") String lang,
                                                          @Path("id") int order_id);

    /**
     * Booking detail by id under the locale segment, resolved from the host root.
     */
    @GET("/api/v1/{currentlocale}/me/bookings/{booking_id}")
    Call<BookingDetailModel> getBookingDetail(@Header("Authorization") String authKey,
                                               @Path("currentlocale") String lang,
                                               @Path("booking_id") int booking_id);

    /**
     * This overload has no form id and lists all v2 forms; Java selects it over the other
     * getAllForms by its four arguments.
     */
    @GET("api/v1/{currentlocale}/v2/forms/all.json")
    Call<PrapatraCollection> getAllForms(@Header("Authorization") String authKey,
                                         @Path("currentlocale") String lang,
                                         @Query("page") int page_no,
                                         @Query("mode") String mode);

    /**
     * Five-argument overload that lists the user's submissions for one form id, converted into the
     * same PrapatraCollection type.
     */
    @GET("api/v1/{currentlocale}/me/forms/{prapatra_id}/all.json")
    Call<PrapatraCollection> getAllForms(@Header("Authorization") String authKey,
                                         @Path("currentlocale") String lang,
                                         @Path("prapatra_id") int prapatra_id,
                                         @Query("page") int page_no,
                                         @Query("mode") String mode);

    /**
     * Declares no Authorization header and returns an unconverted body that the caller must close.
     */
    @POST("/api/v1/request_access")
    Call<ResponseBody> requestAccess(@Body RequestAccessModel model);

    /**
     * Posts the notification parameters and returns a NotificationLoggerModel.
     */
    @POST("api/v1/{currentlocale}/me/notifications")
    Call<NotificationLoggerModel> postNotification(@Header("Authorization") String authkey,
                                                   @Path("currentlocale") String lang,
                                                   @Body NotificationPostParams postParams);

    /**
     * Lists payment links; the same PaymentLinkModel type is used for the single-link fetch.
     */
    @GET("api/v1/{currentlocale}/me/payment_links")
    Call<PaymentLinkModel> getPaymentLinks(@Header("Authorization") String auth,
                                           @Path("currentlocale") String lang);

    /**
     * Creates an order for one payment link and returns the same CreateOrderModel as product
     * orders.
     */
    @POST("api/v1/me/payment_links/{payment_link_id}/order")
    Call<CreateOrderModel> createPaymentLinkOrder(@Header("Authorization") String auth,
                                              @Path("payment_link_id") int payment_link_id,
                                              @Body PaymentLinkOrderModel model);

    /**
     * Order history of one link; page is always sent, while a null order_type is omitted.
     */
    @GET("api/v1/{currentlocale}/me/payment_links/{payment_link_id}/order-history")
    Call<OrderHistoryListModel> getPaymentLinkOrderHistory(@Header("Authorization") String auth,
                                                           @Path("currentlocale") String lang,
                                                           @Path("payment_link_id") int payment_link_id,
                                                           @Query("order_type") String type,
                                                           @Query("page") int page_no);

    /**
     * Two path ids select the link and the order within it.
     */
    @GET("api/v1/{currentlocale}/me/payment_links/{payment_link_id}/order-history/{id}")
    Call<ProductHistoryDetailModel> getPaymentLinkOrderDetail(@Header("Authorization") String auth,
                                                              @Path("currentlocale") String lang,
                                                              @Path("payment_link_id") int payment_link_id,
                                                              @Path("id") int order_id);

    /**
     * Shares its path prefix with getPaymentLinks; the extra {id} segment narrows the request to
     * one link.
     */
    @GET("api/v1/{currentlocale}/me/payment_links/{id}")
    Call<PaymentLinkModel> getPaymentLink(@Header("Authorization") String auth,
                                          @Path("currentlocale") String lang,
                                          @Path("id") int id);

}
