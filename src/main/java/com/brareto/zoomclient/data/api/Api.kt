/*
 * Declares the Retrofit contract for the app's backend, where each method maps one HTTP endpoint,
 * relative to BASE_URL, onto an RxJava Observable of a parsed response model. Each parameter's
 * annotation decides where its value goes: @Field puts it in a form-encoded body, @Query in the
 * URL and @Header in a request header. Most calls identify the caller by a plain Int user id and
 * the target record by another Int id. A Retrofit instance must be built with BASE_URL and an
 * RxJava call adapter before these methods can be used, and nothing is sent until the returned
 * Observable is subscribed.
 */
package com.brareto.zoomclient.data.api

import com.brareto.zoomclient.data.model.AboutModel
import com.brareto.zoomclient.data.model.AllFavoriteModel
import com.brareto.zoomclient.data.model.BalanceModel
import com.brareto.zoomclient.data.model.BankAccountsModel
import com.brareto.zoomclient.data.model.CartDetailModel
import com.brareto.zoomclient.data.model.CartModel
import com.brareto.zoomclient.data.model.ClientOrdersModel
import com.brareto.zoomclient.data.model.ClientServiceInfoModel
import com.brareto.zoomclient.data.model.ClientServicesModel
import com.brareto.zoomclient.data.model.DriverProfileModel
import com.brareto.zoomclient.data.model.FAQModel
import com.brareto.zoomclient.data.model.FamilyCatDetail
import com.brareto.zoomclient.data.model.FamilyCategoryModel
import com.brareto.zoomclient.data.model.FamilySubCategoryModel
import com.brareto.zoomclient.data.model.ForgetPasswordModel
import com.brareto.zoomclient.data.model.LoginModel
import com.brareto.zoomclient.data.model.MainResponseModel
import com.brareto.zoomclient.data.model.NotificationModel
import com.brareto.zoomclient.data.model.OrderDetailModel
import com.brareto.zoomclient.data.model.OrderDriverDetailModel
import com.brareto.zoomclient.data.model.OrderStateModel
import com.brareto.zoomclient.data.model.ProductDetailModel
import com.brareto.zoomclient.data.model.SearchModel
import com.brareto.zoomclient.data.model.ServiceCategoriesModel
import com.brareto.zoomclient.data.model.ServiceProviderDetailsModel
import com.brareto.zoomclient.data.model.ServicesModel

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Each subscription to a returned Observable runs a fresh request, so subscribing twice sends the
 * call twice, and a non-2xx response arrives through onError rather than as a model. In login,
 * lang, phone and device_type go in the query string, while password and device_id go in the form
 * body.
 */
interface Api {
    //----------------------------------------------------- Auth ---------------------------------------------------//
    @FormUrlEncoded
    @POST("client/login")
    fun login(
            @Query("lang") lang: String,
            @Query("phone") phone: String,
            @Field("password") password: String,
            @Field("device_id") deviceId: String,
            @Query("device_type") deviceType: String,

            ): Observable<LoginModel>

    /**
     * Only password is a form field here; name, phone, email, location and the coordinates go in
     * the query string. lat and lng use Kotlin's Double-to-string form, so 24.5 is sent as "24.5".
     */
    @FormUrlEncoded
    @POST("client/register")
    fun register(
            @Query("lang") lang: String,
            @Query("name") name: String,
            @Query("phone") phone: String,
            @Query("email") email: String,
            @Field("password") password: String,
            @Query("location") location: String,
            @Query("lat") lat: Double,
            @Query("lng") lng: Double,

            ): Observable<LoginModel>

    /**
     * Unlike login and register, lang goes as an HTTP header named lang instead of a query
     * parameter.
     */
    @FormUrlEncoded
    @POST("client/forget-password")
    fun forgetPassword(
            @Header("lang") lang: String,
            @Field("email") email: String): Observable<ForgetPasswordModel>

    /**
     * Sends code, new password and email as form fields, with lang again in a header.
     */
    @FormUrlEncoded
    @POST("client/reset-password")
    fun resetPassword(
            @Header("lang") lang: String,
            @Field("code") code: String,
            @Field("password") password: String,
            @Field("email") email: String): Observable<MainResponseModel>

    /**
     * Two overloads share the edit-profile path. This one sends no avatar field at all, while the
     * next one adds it, so the caller picks the overload by whether it has an image string.
     * Identity fields go in the body and the location goes in the query string.
     */
    @FormUrlEncoded
    @POST("client/edit-profile")
    fun editProfile(
            @Field("user_id") userId: Int,
            @Field("name") name: String,
            @Field("email") email: String,
            @Field("phone") phone: String,
            @Query("location") location: String,
            @Query("lat") startLat: Double,
            @Query("lng") startLng: Double
    ): Observable<LoginModel>

    /**
     * Same request as the overload above plus an avatar form field. The image is a String, so any
     * encoding the server needs must be produced before the call.
     */
    @FormUrlEncoded
    @POST("client/edit-profile")
    fun editProfile(
            @Field("user_id") userId: Int,
            @Field("name") name: String,
            @Field("email") email: String,
            @Field("phone") phone: String,
            @Query("location") location: String,
            @Query("lat") startLat: Double,
            @Query("lng") startLng: Double,
            @Field("avatar") image: String
    ): Observable<LoginModel>

    /**
     * The three password values are sent as separate form fields. Nothing here compares the new
     * and confirm values.
     */
    @FormUrlEncoded
    @POST("client/change-password")
    fun changePassword(
            @Field("user_id") userId: Int,
            @Field("old_password") oldPass: String,
            @Field("password") newPass: String,
            @Field("confirm_password") confPass: String
    ): Observable<MainResponseModel>

    @POST("client/logout")
    fun logout(
            @Query("user_id") userId: Int
    ): Observable<MainResponseModel>

    /**
     * Sends lang as a header plus name, email and message as form fields.
     */
    @FormUrlEncoded
    @POST("contact-us")
    fun contactUs(
            @Header("lang") lang: String,
            @Field("name") name: String,
            @Field("email") email: String,
            @Field("message") msg: String
    ): Observable<MainResponseModel>

    /**
     * Same three form fields as contactUs, but no lang header accompanies the request.
     */
    @FormUrlEncoded
    @POST("complaint")
    fun complaint(
            @Field("name") name: String,
            @Field("email") email: String,
            @Field("message") msg: String
    ): Observable<MainResponseModel>

    /**
     * mute is an Int and lang travels as a form field here, a third placement of lang after query
     * and header. The response reuses LoginModel.
     */
    @FormUrlEncoded
    @POST("edit-setting")
    fun changeSettings(
            @Field("user_id") userId: Int,
            @Field("mute") mute: Int,
            @Field("lang") lang: String
    ): Observable<LoginModel>

    //----------------------------------------------------- Options ---------------------------------------------------//
    @GET("questions")
    fun Questions(
            @Header("lang") lang: String
    ): Observable<FAQModel>

    /**
     * Like Questions, takes only the lang header and builds a GET with no body.
     */
    @GET("about-us")
    fun About(
            @Header("lang") lang: String
    ): Observable<AboutModel>

    /**
     * The terms path parses into the same AboutModel as About, so one model class handles both
     * responses.
     */
    @GET("terms")
    fun Condition(
            @Header("lang") lang: String
    ): Observable<AboutModel>

    //----------------------------------------------- Family Department -----------------------------------------------//
    @POST("client/categories")
    fun familyCategory(
            @Query("user_id") userId: Int
    ):Observable<FamilyCategoryModel>

    /**
     * Sends only the keyword; no user id or language goes with the search.
     */
    @FormUrlEncoded
    @POST("client/search")
    fun search(
            @Field("keyword") keyword: String
    ):Observable<SearchModel>


    /**
     * Filters providers by category_id and status_id. servicesCategory uses the same three-field
     * shape against client/services.
     */
    @FormUrlEncoded
    @POST("client/providers")
    fun familySubCat(
            @Field("user_id") userId: Int,
            @Field("category_id") catId: Int,
            @Field("status_id") statusId: Int
    ):Observable<FamilySubCategoryModel>

    /**
     * Like familyCategory, it has no form encoding and passes both ids as query parameters.
     */
    @POST("client/provider-profile")
    fun famCatDetail(
            @Query("user_id") userId: Int,
            @Query("provider_id") provId: Int
    ):Observable<FamilyCatDetail>

    /**
     * Paired with removeFamCatToFavorite: both send the same two ids, and only the path decides
     * whether the provider is added or removed.
     */
    @FormUrlEncoded
    @POST("client/fav-provider")
    fun addFamCatToFavorite(
            @Field("user_id") userId: Int,
            @Field("provider_id") provId: Int
    ):Observable<MainResponseModel>

    /**
     * Mirror of addFamCatToFavorite on the un-fav path.
     */
    @FormUrlEncoded
    @POST("client/un-fav-provider")
    fun removeFamCatToFavorite(
            @Field("user_id") userId: Int,
            @Field("provider_id") provId: Int
    ):Observable<MainResponseModel>

    /**
     * Looks up one ad by ad_id for the given user.
     */
    @FormUrlEncoded
    @POST("client/ad-info")
    fun famProductDetail(
            @Field("user_id") userId: Int,
            @Field("ad_id") adId: Int
    ):Observable<ProductDetailModel>

    /**
     * Paired with removeFamProductToFavorite on the same two ad fields.
     */
    @FormUrlEncoded
    @POST("client/fav-ad")
    fun addFamProductToFavorite(
            @Field("user_id") userId: Int,
            @Field("ad_id") adId: Int
    ):Observable<MainResponseModel>

    /**
     * Mirror of addFamProductToFavorite on the un-fav-ad path.
     */
    @FormUrlEncoded
    @POST("client/un-fav-ad")
    fun removeFamProductToFavorite(
            @Field("user_id") userId: Int,
            @Field("ad_id") adId: Int
    ):Observable<MainResponseModel>

    /**
     * Sends just user_id and provider_id as form fields.
     */
    @FormUrlEncoded
    @POST("client/rate_user")
    fun rateProvider(
            @Field("user_id") userId: Int,
            @Field("provider_id") provId: Int
    ):Observable<MainResponseModel>

    /**
     * Adds an ad to the bin by ad_id; removeFromCart takes the same fields.
     */
    @FormUrlEncoded
    @POST("client/add-to-bin")
    fun addToCart(
            @Field("user_id") userId: Int,
            @Field("ad_id") adId: Int
    ):Observable<MainResponseModel>

    /**
     * Mirror of addToCart on the remove-from-bin path.
     */
    @FormUrlEncoded
    @POST("client/remove-from-bin")
    fun removeFromCart(
            @Field("user_id") userId: Int,
            @Field("ad_id") adId: Int
    ):Observable<MainResponseModel>

    /**
     * The comment text is a free-text form field sent with the provider id.
     */
    @FormUrlEncoded
    @POST("client/review_user")
    fun addReviewToService(
            @Field("user_id") userId: Int,
            @Field("provider_id") provId: Int,
            @Field("comment") comment: String
    ):Observable<MainResponseModel>

    /**
     * Same as addReviewToService, but keyed by ad_id on the review_ad path.
     */
    @FormUrlEncoded
    @POST("client/review_ad")
    fun addReviewToProduct(
            @Field("user_id") userId: Int,
            @Field("ad_id") adId: Int,
            @Field("comment") comment: String
    ):Observable<MainResponseModel>


    /**
     * Returns every favourite for the user in one AllFavoriteModel.
     */
    @FormUrlEncoded
    @POST("client/all-fav")
    fun allFavorite(
            @Field("user_id") userId: Int
    ):Observable<AllFavoriteModel>

    /**
     * Unlike most calls, this path has no client/ prefix, and the same holds for notification.
     */
    @FormUrlEncoded
    @POST("remove-notification")
    fun removeNotification(
            @Field("user_id") userId: Int,
            @Field("notification_id") notificationId: Int
    ):Observable<MainResponseModel>

    /**
     * Fetches the user's notifications; removeNotification deletes one by notification_id.
     */
    @FormUrlEncoded
    @POST("notifications")
    fun notification(
            @Field("user_id") userId: Int
    ):Observable<NotificationModel>

    /**
     * Accept, refuse and finish for driver orders all send the same user_id and order_id pair, so
     * only the path chooses the action.
     */
    @FormUrlEncoded
    @POST("client/accept-driver-order")
    fun acceptDriverOrder(
            @Field("user_id") userId: Int,
            @Field("order_id") orderId: Int
    ):Observable<MainResponseModel>

    /**
     * Same fields as acceptDriverOrder, on the refuse path.
     */
    @FormUrlEncoded
    @POST("client/refuse-driver-order")
    fun refuseDriverOrder(
            @Field("user_id") userId: Int,
            @Field("order_id") orderId: Int
    ):Observable<MainResponseModel>

    /**
     * Same fields as acceptDriverOrder, on the finish path.
     */
    @FormUrlEncoded
    @POST("client/finish-driver-order")
    fun finishDriverOrder(
            @Field("user_id") userId: Int,
            @Field("order_id") orderId: Int
    ):Observable<MainResponseModel>

    /**
     * Details for a driver order, keyed by the same order_id used by the accept, refuse and finish
     * calls.
     */
    @FormUrlEncoded
    @POST("client/driver-order-info")
    fun orderDriverDetail(
            @Field("user_id") userId: Int,
            @Field("order_id") orderId: Int
    ):Observable<OrderDriverDetailModel>

    /**
     * Fetches a driver profile by driver_id.
     */
    @FormUrlEncoded
    @POST("client/driver-profile")
    fun driverProfile(
            @Field("user_id") userId: Int,
            @Field("driver_id") driverId: Int
    ):Observable<DriverProfileModel>

    /**
     * Service-order counterpart of the driver refuse call, with identical fields. Calling the
     * driver variant with a service order id sends that id to the other endpoint.
     */
    @FormUrlEncoded
    @POST("client/refuse-service-order")
    fun clientServiceRefuse(
            @Field("user_id") userId: Int,
            @Field("order_id") orderId: Int
    ):Observable<MainResponseModel>

    /**
     * Service-order finish call, with the same fields as clientServiceRefuse.
     */
    @FormUrlEncoded
    @POST("client/finish-service-order")
    fun clientServiceFinish(
            @Field("user_id") userId: Int,
            @Field("order_id") orderId: Int
    ):Observable<MainResponseModel>

    /**
     * Service-order accept call, with the same fields as clientServiceRefuse.
     */
    @FormUrlEncoded
    @POST("client/accept-service-order")
    fun clientServiceAccept(
            @Field("user_id") userId: Int,
            @Field("order_id") orderId: Int
    ):Observable<MainResponseModel>

    /**
     * Details for a service order, keyed by order_id.
     */
    @FormUrlEncoded
    @POST("client/service-order-info")
    fun clientServiceInfo(
            @Field("user_id") userId: Int,
            @Field("order_id") orderId: Int
    ):Observable<ClientServiceInfoModel>

    /**
     * Fetches the status of one order as an OrderStateModel.
     */
    @FormUrlEncoded
    @POST("client/order-status")
    fun orderState(
            @Field("user_id") userId: Int,
            @Field("order_id") orderId: Int
    ):Observable<OrderStateModel>

    /**
     * Full details of one order, keyed by order_id.
     */
    @FormUrlEncoded
    @POST("client/order-info")
    fun orderDetail(
            @Field("user_id") userId: Int,
            @Field("order_id") orderId: Int
    ):Observable<OrderDetailModel>
    /**
     * Although the path is bin-info, the id is sent under the order_id field.
     */
    @FormUrlEncoded
    @POST("client/bin-info")
    fun cartDetail(
            @Field("user_id") userId: Int,
            @Field("order_id") orderId: Int
    ):Observable<CartDetailModel>

    /**
     * Pay-order overload without bank fields. Ids go in the body and the location goes in the
     * query string.
     */
    @FormUrlEncoded
    @POST("client/pay-order")
    fun completeOrderPurchase(
            @Field("user_id") userId: Int,
            @Field("order_id") orderId: Int,
            @Field("pay_id") payId: Int,
            @Query("location") location: String,
            @Query("lat") startLat: Double,
            @Query("lng") startLng: Double
    ):Observable<MainResponseModel>
    /**
     * Same path as the overload above plus bank_name, owner_name, account_id and invoice, all sent
     * as String form fields.
     */
    @FormUrlEncoded
    @POST("client/pay-order")
    fun completeOrderPurchase(
            @Field("user_id") userId: Int,
            @Field("order_id") orderId: Int,
            @Field("pay_id") payId: Int,
            @Field("bank_name") bankName: String,
            @Field("owner_name") ownerName: String,
            @Field("account_id") accId: String,
            @Field("invoice") image: String,
            @Query("location") location: String,
            @Query("lat") startLat: Double,
            @Query("lng") startLng: Double
    ):Observable<MainResponseModel>
    /**
     * Returns the user's balance as a BalanceModel.
     */
    @FormUrlEncoded
    @POST("client/balance")
    fun balance(
            @Field("user_id") userId: Int
    ):Observable<BalanceModel>


    /**
     * Multipart request whose text values all go in the query string, while each element of images
     * becomes its own body part unchanged. An empty images list leaves the body with no parts, and
     * OkHttp refuses to build a multipart body with zero parts, so the call fails.
     */
    @Multipart
    @POST("client/add-service-order")
    fun sendServiceOrder(
            @Query("user_id") userId: Int,
            @Query("service_id") serviceId: Int,
            @Query("location") location: String,
            @Query("lat") startLat: Double,
            @Query("lng") startLng: Double,
            @Query("details") details: String,
            @Part images: MutableList<MultipartBody.Part>
    ):Observable<MainResponseModel>
    /**
     * ads is a single string, so the caller must serialise the cart contents into the form the
     * server reads.
     */
    @FormUrlEncoded
    @POST("client/update-order")
    fun updateCart(
            @Field("user_id") userId: Int,
            @Field("order_id") orderId: Int,
            @Field("ads") ads: String
    ):Observable<MainResponseModel>


    /**
     * Like familyCategory, it has no form encoding and passes user_id in the query.
     */
    @POST("client/service-categories")
    fun services(
            @Query("user_id") userId: Int
    ):Observable<ServicesModel>

    /**
     * Filters services by category and status, mirroring familySubCat.
     */
    @FormUrlEncoded
    @POST("client/services")
    fun servicesCategory(
            @Field("user_id") userId: Int,
            @Field("category_id") catId: Int,
            @Field("status_id") statusId: Int
    ):Observable<ServiceCategoriesModel>

    /**
     * Fetches one service profile by service_id.
     */
    @FormUrlEncoded
    @POST("client/service-profile")
    fun serviceProviderDetails(
            @Field("user_id") userId: Int,
            @Field("service_id") serviceId: Int
    ):Observable<ServiceProviderDetailsModel>

    /**
     * Lists the user's bin contents; cartDetail covers a single entry.
     */
    @FormUrlEncoded
    @POST("client/bin")
    fun cart(
            @Field("user_id") userId: Int
    ):Observable<CartModel>

    /**
     * Lists the user's orders.
     */
    @FormUrlEncoded
    @POST("client/orders")
    fun clientOrders(
            @Field("user_id") userId: Int
    ):Observable<ClientOrdersModel>

    /**
     * Lists the user's service orders.
     */
    @FormUrlEncoded
    @POST("client/service-orders")
    fun clientServices(
            @Field("user_id") userId: Int
    ):Observable<ClientServicesModel>

    /**
     * amount is sent as a String, so the caller controls its formatting, for example "100" or
     * "100.00".
     */
    @FormUrlEncoded
    @POST("client/charge")
    fun chargeWallet(
            @Field("user_id") userId: Int,
            @Field("bank_name") bankName: String,
            @Field("owner_name") ownerName: String,
            @Field("account_id") accId: String,
            @Field("amount") amount: String,
            @Field("invoice") image: String
    ):Observable<MainResponseModel>

    /**
     * Unlike the other location-bearing calls, both endpoints and all four coordinates go in the
     * form body instead of the query string.
     */
    @FormUrlEncoded
    @POST("client/add-driver-order")
    fun orderDriver(
            @Field("user_id") userId: Int,
            @Field("driver_id") drvId: Int,
            @Field("start_location") startPoint: String,
            @Field("start_lat") startLat: Double,
            @Field("start_lng") startLng: Double,
            @Field("end_location") endPoint: String,
            @Field("end_lat") endLat: Double,
            @Field("end_lng") endLng: Double,
            @Field("details") details: String
    ):Observable<MainResponseModel>

    /**
     * Takes no parameters at all, not even lang or a user id.
     */
    @GET("bank-accounts")
    fun bankAccounts(): Observable<BankAccountsModel>

    /**
     * lat and lng are Strings here, unlike the Double coordinates elsewhere, so the caller chooses
     * their decimal format.
     */
    @FormUrlEncoded
    @POST("delivery/update-location")
    fun updateLocation(
            @Field("user_id") userId: Int,
            @Field("lat") lat: String,
            @Field("lng") lng: String
    ):Observable<MainResponseModel>


    /**
     * Holds the base address the Retrofit instance must be built with.
     */
    companion object {
        // Retrofit requires a base URL that ends in a slash. Because the paths above have no
        // leading slash, "client/login" resolves under the api/ segment, whereas a leading slash
        // would resolve from the host root and drop api/.
        val BASE_URL = "https://backend.example/api/"
    }

}
