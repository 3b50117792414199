// Stand-in for the app's backend server, which cannot be had here: the in-memory state, loaded from seed.json.
package com.brareto.zoomclient.stub

class User(
    var id: Int = 0, var name: String = "", var phone: String = "", var email: String = "", var password: String = "",
    var avatar: String = "uploads/avatar.png", var location: String = "", var lat: String = "0.0", var lng: String = "0.0",
    var lang: String = "ar", var mute: Int = 0, var balance: Double = 0.0, var device_id: String = "",
    var fav_providers: MutableList<Int> = mutableListOf(), var fav_ads: MutableList<Int> = mutableListOf()
)

class Category(var id: Int = 0, var name: String = "", var image: String = "")

class Image(var id: Int = 0, var image: String = "")

class Review(
    var id: Int = 0, var user_id: Int = 0, var name: String = "", var image: String = "", var comment: String = "",
    var created_at: String = ""
)

/** role 2 = shop (productive family), 5 = service provider, 6 = driver. rate = rated_by.size. */
class Provider(
    var id: Int = 0, var role: Int = 2, var category_id: Int = 0, var name: String = "", var avatar: String = "",
    var location: String = "", var lat: String = "0.0", var lng: String = "0.0", var phone: String = "", var email: String = "",
    var desc: String = "", var work_from: String = "", var work_to: String = "", var view: Int = 0, var created_at: String = "",
    var rated_by: MutableList<Int> = mutableListOf(), var reviews: MutableList<Review> = mutableListOf()
)

class Ad(
    var id: Int = 0, var provider_id: Int = 0, var name: String = "", var cost: Int = 0, var desc: String = "", var new: Int = 0,
    var images: MutableList<Image> = mutableListOf(), var reviews: MutableList<Review> = mutableListOf()
)

class Line(var ad_id: Int = 0, var amount: Int = 1)

class Courier(var name: String = "", var phone: String = "", var lat: String = "0.0", var lng: String = "0.0", var location: String = "")

/** A product order. status_id: 0 bin (cart), 1 waiting for the shop, 3 accepted, 4 courier accepted, 5 on the way, 6 delivered. */
class Order(
    var id: Int = 0, var user_id: Int = 0, var provider_id: Int = 0, var status_id: Int = 0,
    var lines: MutableList<Line> = mutableListOf(), var created_at: String = "", var location: String = "",
    var lat: String = "0.0", var lng: String = "0.0", var pay_id: Int = 0, var bank_name: String = "", var owner_name: String = "",
    var account_id: String = "", var invoice: String = "", var delivery_accept_time: String = "", var on_way_time: String = "",
    var delivered_time: String = "", var courier: Courier = Courier()
)

/** A service (provider role 5) or driver (role 6) request. state: need_accept, offered, on_progress, finished, cancelled.
 *  For a driver request location/lat/lng is the start point. */
class Request(
    var id: Int = 0, var user_id: Int = 0, var provider_id: Int = 0, var state: String = "need_accept", var cost: Int = 0,
    var details: String = "", var location: String = "", var lat: String = "0.0", var lng: String = "0.0",
    var images: MutableList<Image> = mutableListOf(), var end_location: String = "", var end_lat: String = "0.0",
    var end_lng: String = "0.0", var created_at: String = ""
)

class Notification(var id: Int = 0, var user_id: Int = 0, var data: String = "", var order_id: Int = 0, var status_id: Int = 0)

class Bank(var account_id: String = "", var bank_logo: String = "", var bank_name: String = "", var eban_id: String = "")

class Faq(var question: String = "", var answer: String = "")

class Charge(
    var user_id: Int = 0, var bank_name: String = "", var owner_name: String = "", var account_id: String = "",
    var amount: Double = 0.0, var invoice: String = ""
)

class Message(var kind: String = "", var name: String = "", var email: String = "", var message: String = "")

class State(
    var delivery_cost: Int = 0, var service_percent: Int = 0,
    var users: MutableList<User> = mutableListOf(),
    var family_categories: MutableList<Category> = mutableListOf(),
    var service_categories: MutableList<Category> = mutableListOf(),
    var providers: MutableList<Provider> = mutableListOf(),
    var ads: MutableList<Ad> = mutableListOf(),
    var orders: MutableList<Order> = mutableListOf(),
    var requests: MutableList<Request> = mutableListOf(),
    var notifications: MutableList<Notification> = mutableListOf(),
    var bank_accounts: MutableList<Bank> = mutableListOf(),
    var questions: MutableMap<String, MutableList<Faq>> = mutableMapOf(),
    var about: MutableMap<String, String> = mutableMapOf(),
    var terms: MutableMap<String, String> = mutableMapOf(),
    var charges: MutableList<Charge> = mutableListOf(),
    var messages: MutableList<Message> = mutableListOf()
)
