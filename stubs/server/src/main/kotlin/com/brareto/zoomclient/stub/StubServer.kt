// Stand-in for the app's backend server, which cannot be had here: serves the endpoints of Api.kt from in-memory state.
package com.brareto.zoomclient.stub

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import kotlin.math.cos
import kotlin.math.round
import kotlin.random.Random

class Fail(msg: String) : Exception(msg)

class Req(val params: Map<String, String>, val lang: String, val files: List<Pair<String, ByteArray>>) {
    fun opt(k: String) = params[k]?.trim() ?: ""
    fun str(k: String) = opt(k).ifEmpty { throw Fail("The $k field is required") }
    fun int(k: String) = str(k).toIntOrNull() ?: throw Fail("The $k field must be a whole number")
    fun dbl(k: String) = opt(k).toDoubleOrNull()
}

class StubServer(port: Int) {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/api/"
    private val gson = Gson()
    private val s: State = javaClass.getResourceAsStream("/seed.json")!!.reader(Charsets.UTF_8).use { gson.fromJson(it, State::class.java) }
    private val outbox = mutableListOf<Pair<String, String>>()
    private val codes = HashMap<String, String>()
    private val uploads = HashMap<String, ByteArray>()
    private var seq = 1000
    private val ids = hashMapOf("user" to s.users.maxOf { it.id }, "order" to (s.orders.maxOfOrNull { it.id } ?: 0),
        "request" to (s.requests.maxOfOrNull { it.id } ?: 100))
    private val routes = HashMap<String, Pair<String, (Req) -> Any>>()

    // ---- read-only view for tests (deep copies) ----
    /** The last reset code sent to [email] by client/forget-password, or null. */
    @Synchronized fun lastCode(email: String): String? = outbox.lastOrNull { it.first.equals(email, true) }?.second
    /** Every (email, code) sent by client/forget-password, oldest first. */
    @Synchronized fun outbox(): List<Pair<String, String>> = outbox.toList()
    @Synchronized fun findUser(phone: String): User? = s.users.find { it.phone == phone }?.let { copy(it) }
    /** Product orders of a user, bins (status_id 0) included. */
    @Synchronized fun ordersOf(userId: Int): List<Order> = s.orders.filter { it.user_id == userId }.map { copy(it) }
    /** Service and driver requests of a user. */
    @Synchronized fun requestsOf(userId: Int): List<Request> = s.requests.filter { it.user_id == userId }.map { copy(it) }
    @Synchronized fun notificationsOf(userId: Int): List<Notification> = s.notifications.filter { it.user_id == userId }.map { copy(it) }
    @Synchronized fun provider(id: Int): Provider? = s.providers.find { it.id == id }?.let { copy(it) }
    @Synchronized fun ad(id: Int): Ad? = s.ads.find { it.id == id }?.let { copy(it) }
    /** Messages sent by contact-us (kind "contact") and complaint (kind "complaint"), oldest first. */
    @Synchronized fun messages(): List<Message> = s.messages.map { copy(it) }
    private inline fun <reified T> copy(o: T): T = gson.fromJson(gson.toJson(o), T::class.java)

    fun start() { http.start() }
    fun stop() { http.stop(0) }

    init {
        http.createContext("/api/") { ex -> handle(ex) }
        routes()
    }

    // ---- HTTP plumbing ----
    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.removePrefix("/api/")
            val body = ex.requestBody.readBytes()
            if (path.startsWith("uploads/")) {
                val name = path.removePrefix("uploads/")
                // an upload made here, else a seeded image (a plain solid shape in resources/uploads)
                val bytes = synchronized(this) { uploads[name] } ?: javaClass.getResourceAsStream("/uploads/$name")?.use { it.readBytes() }
                    ?: return send(ex, 404, fail("No image $name"))
                ex.responseHeaders.add("Content-Type", "image/png")
                ex.sendResponseHeaders(200, bytes.size.toLong()); ex.responseBody.use { it.write(bytes) }; return
            }
            val route = routes[path] ?: return send(ex, 404, fail("Unknown endpoint $path"))
            if (route.first != ex.requestMethod) return send(ex, 405, fail("Use ${route.first} for $path"))
            val params = LinkedHashMap<String, String>()
            val files = mutableListOf<Pair<String, ByteArray>>()
            decode(ex.requestURI.rawQuery, params)
            val ct = ex.requestHeaders.getFirst("Content-Type") ?: ""
            if (ct.startsWith("multipart/")) multipart(body, ct, params, files) else decode(String(body, Charsets.UTF_8), params)
            val lang = if ((ex.requestHeaders.getFirst("lang") ?: params["lang"]) == "en") "en" else "ar"
            val out = try { synchronized(this) { route.second(Req(params, lang, files)) } } catch (e: Fail) { fail(e.message!!) }
            send(ex, 200, out)
        } catch (e: Exception) {
            e.printStackTrace(); send(ex, 500, fail("Server error: $e"))
        } finally { ex.close() }
    }

    private fun send(ex: HttpExchange, code: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong()); ex.responseBody.use { it.write(bytes) }
    }

    private fun decode(text: String?, into: MutableMap<String, String>) {
        if (text.isNullOrEmpty()) return
        for (pair in text.split('&')) if (pair.isNotEmpty())
            into[URLDecoder.decode(pair.substringBefore('='), "UTF-8")] = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
    }

    private fun multipart(body: ByteArray, ct: String, into: MutableMap<String, String>, files: MutableList<Pair<String, ByteArray>>) {
        val boundary = "--" + ct.substringAfter("boundary=").substringBefore(';').trim('"')
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split(boundary).drop(1)) {
            if (part.startsWith("--")) break
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (file != null) files += file to content else into[name] = String(content, Charsets.UTF_8)
        }
    }

    private fun ok(data: Any? = null, msg: String = "Done") = linkedMapOf("key" to msg, "value" to "1", "msg" to msg, "data" to data)
    private fun fail(msg: String) = linkedMapOf("key" to msg, "value" to "0", "msg" to msg)
    private fun get(path: String, f: (Req) -> Any) { routes[path] = "GET" to f }
    private fun post(path: String, f: (Req) -> Any) { routes[path] = "POST" to f }

    // ---- state helpers ----
    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date())
    private fun url(path: String) = if (path.isEmpty() || path.startsWith("http")) path else baseUrl + path
    private fun newId(kind: String) = ids[kind]!!.plus(1).also { ids[kind] = it }
    private fun store(bytes: ByteArray, name: String): String {
        val file = "u${++seq}." + name.substringAfterLast('.', "jpg")
        uploads[file] = bytes; return "uploads/$file"
    }
    private fun storeBase64(text: String) = store(runCatching { Base64.getMimeDecoder().decode(text) }.getOrElse { text.toByteArray() }, "x.jpg")
    private fun user(p: Req) = p.int("user_id").let { id -> s.users.find { it.id == id } } ?: throw Fail("User not found")
    private fun viewer(p: Req) = p.opt("user_id").toIntOrNull()?.let { id -> s.users.find { it.id == id } }
    private fun prov(id: Int, vararg roles: Int) = s.providers.find { it.id == id && (roles.isEmpty() || it.role in roles) } ?: throw Fail("Provider not found")
    private fun adOf(id: Int) = s.ads.find { it.id == id } ?: throw Fail("Product not found")
    private fun flag(b: Boolean) = if (b) 1 else 0
    private fun favP(u: User?, id: Int) = flag(u?.fav_providers?.contains(id) == true)
    private fun favA(u: User?, id: Int) = flag(u?.fav_ads?.contains(id) == true)
    private fun round2(d: Double) = round(d * 100) / 100
    private fun lang(map: Map<String, *>, l: String) = map[l] ?: map["ar"]

    private fun loginData(u: User) = linkedMapOf(
        "avatar" to url(u.avatar), "balance" to u.balance, "email" to u.email, "id" to u.id, "lang" to u.lang, "lat" to u.lat,
        "lng" to u.lng, "location" to u.location, "mute" to u.mute, "name" to u.name, "phone" to u.phone)

    private fun reviews(list: List<Review>) = list.map {
        mapOf("comment" to it.comment, "created_at" to it.created_at, "id" to it.id, "image" to url(it.image), "name" to it.name) }

    private fun sorted(list: List<Provider>, p: Req, u: User?): List<Provider> = when (p.opt("status_id")) {
        "2" -> list.sortedWith(compareByDescending<Provider> { it.created_at }.thenBy { it.id })
        "3" -> list.sortedWith(compareByDescending<Provider> { it.rated_by.size }.thenBy { it.id })
        else -> {
            val lat = p.dbl("lat") ?: u?.lat?.toDoubleOrNull()
            val lng = p.dbl("lng") ?: u?.lng?.toDoubleOrNull()
            if (lat == null || lng == null) list.sortedBy { it.id } else list.sortedBy {
                val dy = (it.lat.toDoubleOrNull() ?: 0.0) - lat
                val dx = ((it.lng.toDoubleOrNull() ?: 0.0) - lng) * cos(Math.toRadians(lat))
                dx * dx + dy * dy
            }
        }
    }

    private fun lines(o: Order) = o.lines.map { l -> val a = adOf(l.ad_id)
        linkedMapOf("amount" to l.amount, "cost" to a.cost, "id" to a.id, "image" to url(a.images.firstOrNull()?.image ?: ""),
            "name" to a.name, "total_cost" to a.cost * l.amount) }
    private fun subtotal(o: Order) = o.lines.sumOf { adOf(it.ad_id).cost * it.amount }
    private fun total(o: Order) = subtotal(o).let { round2(it + s.delivery_cost + it * s.service_percent / 100.0) }
    private fun order(p: Req, u: User) = p.int("order_id").let { id -> s.orders.find { it.id == id && it.user_id == u.id } } ?: throw Fail("Order not found")
    private fun bucket(o: Order) = when (o.status_id) { 0 -> "bin"; 1 -> "need_accept"; 2, 3 -> "has_accepted"; 4, 5 -> "on_progress"; else -> "finished" }
    private fun statusName(o: Order) = when (o.status_id) {
        0 -> "In cart"; 1 -> "Waiting for the shop"; 2, 3 -> "Accepted by the shop"; 4 -> "Courier accepted"; 5 -> "On the way"; else -> "Delivered" }
    private fun orderItem(o: Order, cost: Number) = prov(o.provider_id).let { pr -> linkedMapOf("cost" to cost, "created_at" to o.created_at,
        "id" to o.id, "image" to url(pr.avatar), "lat" to o.lat, "lng" to o.lng, "location" to o.location, "name" to pr.name) }

    private fun isService(r: Request) = prov(r.provider_id).role == 5
    private fun request(p: Req, service: Boolean) = user(p).let { u -> p.int("order_id").let { id ->
        s.requests.find { it.id == id && it.user_id == u.id && isService(it) == service } } } ?: throw Fail("Order not found")
    private fun move(p: Req, service: Boolean, from: Set<String>, to: String, err: (Request) -> String, msg: String): Any {
        val r = request(p, service)
        if (r.state !in from) throw Fail(err(r))
        r.state = to; return ok(null, msg)
    }
    private fun acceptErr(r: Request) = if (r.state == "need_accept") "There is no price offer for this order yet" else "This order cannot be accepted now"
    private fun typeOf(pr: Provider) = s.service_categories.find { it.id == pr.category_id }?.name ?: ""

    private fun addReview(list: MutableList<Review>, u: User, comment: String) {
        list += Review(++seq, u.id, u.name, u.avatar, comment, now())
    }

    // ---- endpoints ----
    private fun routes() {
        // account
        post("client/login") { p ->
            val u = s.users.find { it.phone == p.str("phone") && it.password == p.str("password") } ?: throw Fail("Wrong phone number or password")
            u.device_id = p.opt("device_id"); ok(loginData(u), "Logged in")
        }
        post("client/register") { p ->
            val phone = p.str("phone"); val email = p.str("email"); val name = p.str("name"); val password = p.str("password")
            if (s.users.any { it.phone == phone }) throw Fail("The phone number is already registered")
            if (s.users.any { it.email.equals(email, true) }) throw Fail("The email is already registered")
            val u = User(newId("user"), name, phone, email, password, location = p.opt("location"),
                lat = p.dbl("lat")?.toString() ?: "0.0", lng = p.dbl("lng")?.toString() ?: "0.0", lang = p.lang)
            s.users += u; ok(loginData(u), "Registered, please log in")
        }
        post("client/forget-password") { p ->
            val email = p.str("email")
            s.users.find { it.email.equals(email, true) } ?: throw Fail("No account uses this email")
            val code = Random.nextInt(1000, 10000).toString()
            codes[email.lowercase()] = code; outbox += email to code
            println("[stub] reset code for $email: $code"); ok(null, "A reset code was sent to your email")
        }
        post("client/reset-password") { p ->
            val email = p.str("email"); val code = p.str("code"); val password = p.str("password")
            val u = s.users.find { it.email.equals(email, true) } ?: throw Fail("No account uses this email")
            if (codes[email.lowercase()] != code) throw Fail("The code is wrong")
            codes.remove(email.lowercase()); u.password = password; ok(null, "Your password was reset")
        }
        post("client/edit-profile") { p ->
            val u = user(p); val phone = p.str("phone"); val email = p.str("email")
            if (s.users.any { it !== u && it.phone == phone }) throw Fail("The phone number is already registered")
            if (s.users.any { it !== u && it.email.equals(email, true) }) throw Fail("The email is already registered")
            u.name = p.str("name"); u.phone = phone; u.email = email
            if (p.opt("location").isNotEmpty()) u.location = p.opt("location")
            p.dbl("lat")?.let { u.lat = it.toString() }; p.dbl("lng")?.let { u.lng = it.toString() }
            if (p.opt("avatar").isNotEmpty()) u.avatar = storeBase64(p.opt("avatar"))
            ok(loginData(u), "Profile updated")
        }
        post("client/change-password") { p ->
            val u = user(p)
            if (u.password != p.str("old_password")) throw Fail("The old password is wrong")
            val np = p.str("password")
            if (np != p.str("confirm_password")) throw Fail("The passwords do not match")
            u.password = np; ok(null, "Password changed")
        }
        post("client/logout") { p -> user(p).device_id = ""; ok(null, "Logged out") }
        post("edit-setting") { p ->
            val u = user(p); val mute = p.int("mute"); val lang = p.str("lang")
            if (mute !in 0..1) throw Fail("mute must be 0 or 1")
            if (lang != "ar" && lang != "en") throw Fail("lang must be ar or en")
            u.mute = mute; u.lang = lang; ok(loginData(u), "Settings saved")
        }
        post("contact-us") { p -> s.messages += Message("contact", p.str("name"), p.str("email"), p.str("message")); ok(null, "Message sent") }
        post("complaint") { p -> s.messages += Message("complaint", p.str("name"), p.str("email"), p.str("message")); ok(null, "Complaint sent") }
        get("questions") { p -> ok(mapOf("questions" to lang(s.questions, p.lang))) }
        get("about-us") { p -> ok(lang(s.about, p.lang)) }
        get("terms") { p -> ok(lang(s.terms, p.lang)) }
        get("bank-accounts") { ok(s.bank_accounts.map { mapOf("account_id" to it.account_id, "bank_logo" to url(it.bank_logo),
            "bank_name" to it.bank_name, "eban_id" to it.eban_id) }) }
        post("delivery/update-location") { p ->
            val u = user(p); val lat = p.str("lat"); val lng = p.str("lng")
            if (lat.toDoubleOrNull() == null || lng.toDoubleOrNull() == null) throw Fail("lat and lng must be numbers")
            u.lat = lat; u.lng = lng; ok(null, "Location updated")
        }

        // catalogue
        fun cats(list: List<Category>, p: Req) = ok(mapOf("categories" to list.map { mapOf("id" to it.id, "image" to url(it.image), "name" to it.name) },
            "unread_notifications" to s.notifications.count { it.user_id == viewer(p)?.id }))
        post("client/categories") { p -> cats(s.family_categories, p) }
        post("client/service-categories") { p -> cats(s.service_categories, p) }
        post("client/providers") { p ->
            val u = viewer(p); val cat = p.int("category_id")
            ok(mapOf("providers" to sorted(s.providers.filter { it.role == 2 && it.category_id == cat }, p, u).map {
                linkedMapOf("id" to it.id, "image" to url(it.avatar), "is_favourite" to favP(u, it.id), "lat" to it.lat, "lng" to it.lng,
                    "location" to it.location, "name" to it.name) }))
        }
        post("client/services") { p ->
            val u = viewer(p); val cat = p.int("category_id")
            ok(mapOf("services" to sorted(s.providers.filter { it.role != 2 && it.category_id == cat }, p, u).map {
                linkedMapOf("id" to it.id, "image" to url(it.avatar), "is_driver" to flag(it.role == 6), "is_favourite" to favP(u, it.id),
                    "lat" to it.lat, "lng" to it.lng, "location" to it.location, "name" to it.name) }))
        }
        post("client/search") { p ->
            val k = p.str("keyword").lowercase(); val u = viewer(p)
            ok(mapOf("providers" to s.providers.filter { pr -> pr.name.lowercase().contains(k) || pr.desc.lowercase().contains(k) ||
                s.ads.any { it.provider_id == pr.id && it.name.lowercase().contains(k) } }.map {
                linkedMapOf("id" to it.id, "image" to url(it.avatar), "is_favourite" to favP(u, it.id), "lat" to it.lat, "lng" to it.lng,
                    "location" to it.location, "name" to it.name, "role" to it.role) }))
        }
        post("client/provider-profile") { p ->
            val u = viewer(p); val pr = prov(p.int("provider_id")); pr.view++
            ok(linkedMapOf("ads" to s.ads.filter { it.provider_id == pr.id }.map { linkedMapOf("cost" to it.cost, "id" to it.id,
                "image" to url(it.images.firstOrNull()?.image ?: ""), "is_favourite" to favA(u, it.id), "name" to it.name, "new" to it.new) },
                "avatar" to url(pr.avatar), "desc" to pr.desc, "email" to pr.email, "id" to pr.id, "is_favourite" to favP(u, pr.id),
                "is_rated" to flag(u != null && u.id in pr.rated_by), "lat" to pr.lat, "lng" to pr.lng, "location" to pr.location,
                "name" to pr.name, "phone" to pr.phone, "rate" to pr.rated_by.size, "work_from" to pr.work_from, "work_to" to pr.work_to))
        }
        fun profile(p: Req, pr: Provider): Map<String, Any> { val u = viewer(p); pr.view++
            return linkedMapOf("avatar" to url(pr.avatar), "desc" to pr.desc, "email" to pr.email, "id" to pr.id, "is_favourite" to favP(u, pr.id),
                "is_rated" to flag(u != null && u.id in pr.rated_by), "lat" to pr.lat, "lng" to pr.lng, "location" to pr.location,
                "name" to pr.name, "phone" to pr.phone, "rate" to pr.rated_by.size, "reviews" to reviews(pr.reviews), "view" to pr.view,
                "work_from" to pr.work_from, "work_to" to pr.work_to) }
        post("client/service-profile") { p -> ok(profile(p, prov(p.int("service_id"), 5))) }
        post("client/driver-profile") { p -> ok(profile(p, prov(p.int("driver_id"), 6))) }
        post("client/ad-info") { p ->
            val a = adOf(p.int("ad_id"))
            ok(linkedMapOf("cost" to a.cost, "desc" to a.desc, "id" to a.id, "images" to a.images.map { mapOf("id" to it.id, "image" to url(it.image)) },
                "is_favourite" to favA(viewer(p), a.id), "name" to a.name, "reviews" to reviews(a.reviews)))
        }

        // favourites, ratings, reviews
        post("client/fav-provider") { p -> val u = user(p); val pr = prov(p.int("provider_id"))
            if (pr.id in u.fav_providers) throw Fail("Already in your favourites")
            u.fav_providers += pr.id; ok(null, "Added to favourites") }
        post("client/un-fav-provider") { p -> val u = user(p)
            if (!u.fav_providers.remove(p.int("provider_id"))) throw Fail("Not in your favourites"); ok(null, "Removed from favourites") }
        post("client/fav-ad") { p -> val u = user(p); val a = adOf(p.int("ad_id"))
            if (a.id in u.fav_ads) throw Fail("Already in your favourites")
            u.fav_ads += a.id; ok(null, "Added to favourites") }
        post("client/un-fav-ad") { p -> val u = user(p)
            if (!u.fav_ads.remove(p.int("ad_id"))) throw Fail("Not in your favourites"); ok(null, "Removed from favourites") }
        post("client/all-fav") { p -> val u = user(p)
            ok(mapOf("ads" to u.fav_ads.mapNotNull { id -> s.ads.find { it.id == id } }.map { mapOf("cost" to it.cost, "id" to it.id,
                "image" to url(it.images.firstOrNull()?.image ?: ""), "name" to it.name) },
                "providers" to u.fav_providers.mapNotNull { id -> s.providers.find { it.id == id } }.map { linkedMapOf("id" to it.id,
                    "image" to url(it.avatar), "lat" to it.lat, "lng" to it.lng, "location" to it.location, "name" to it.name,
                    "role_id" to it.role, "role_type" to when (it.role) { 2 -> "family"; 5 -> "service"; else -> "driver" }) })) }
        post("client/rate_user") { p -> val u = user(p); val pr = prov(p.int("provider_id"))
            if (u.id in pr.rated_by) throw Fail("You already rated this provider")
            pr.rated_by += u.id; ok(null, "Thanks for your rating") }
        post("client/review_user") { p -> val u = user(p); addReview(prov(p.int("provider_id")).reviews, u, p.str("comment")); ok(null, "Review added") }
        post("client/review_ad") { p -> val u = user(p); addReview(adOf(p.int("ad_id")).reviews, u, p.str("comment")); ok(null, "Review added") }

        // cart and product orders
        post("client/add-to-bin") { p ->
            val u = user(p); val a = adOf(p.int("ad_id"))
            val bin = s.orders.find { it.user_id == u.id && it.status_id == 0 && it.provider_id == a.provider_id }
                ?: Order(newId("order"), u.id, a.provider_id, 0, created_at = now(), location = u.location,
                    lat = u.lat, lng = u.lng).also { s.orders += it }
            if (bin.lines.any { it.ad_id == a.id }) throw Fail("This product is already in your cart")
            bin.lines += Line(a.id, 1); ok(null, "Added to cart")
        }
        post("client/remove-from-bin") { p ->
            val u = user(p); val id = p.int("ad_id")
            val bin = s.orders.find { o -> o.user_id == u.id && o.status_id == 0 && o.lines.any { it.ad_id == id } } ?: throw Fail("This product is not in your cart")
            bin.lines.removeIf { it.ad_id == id }
            if (bin.lines.isEmpty()) s.orders.remove(bin)
            ok(null, "Removed from cart")
        }
        post("client/update-order") { p ->
            val u = user(p); val o = order(p, u)
            if (o.status_id != 0) throw Fail("This order can no longer be changed")
            val list = runCatching { JsonParser.parseString(p.str("ads")).asJsonArray.map { it.asJsonObject } }.getOrNull() ?: throw Fail("Invalid ads list")
            val changes = list.map { e -> val id = (e.get("id") ?: e.get("ad_id"))?.asInt ?: throw Fail("Invalid ads list")
                val n = (e.get("amount") ?: e.get("qty"))?.asInt ?: throw Fail("Invalid ads list")
                if (n < 1) throw Fail("The amount must be at least 1")
                (o.lines.find { it.ad_id == id } ?: throw Fail("Product $id is not in this cart")) to n }
            changes.forEach { (l, n) -> l.amount = n }; ok(null, "Cart updated")
        }
        post("client/bin") { p -> val u = user(p)
            ok(mapOf("orders" to s.orders.filter { it.user_id == u.id && it.status_id == 0 }.map { orderItem(it, subtotal(it)) })) }
        post("client/bin-info") { p -> val o = order(p, user(p))
            ok(linkedMapOf("ads" to lines(o), "id" to o.id, "name" to prov(o.provider_id).name)) }
        post("client/order-info") { p -> val o = order(p, user(p))
            ok(linkedMapOf("ads" to lines(o), "cost" to subtotal(o).toDouble(), "delivery_cost" to s.delivery_cost.toString(), "id" to o.id,
                "lat" to o.lat, "lng" to o.lng, "location" to o.location, "provider_name" to prov(o.provider_id).name,
                "service_cost" to s.service_percent.toString(), "total_cost" to total(o))) }
        post("client/pay-order") { p ->
            val u = user(p); val o = order(p, u); val pay = p.int("pay_id")
            if (o.status_id != 0) throw Fail("This order was already submitted")
            if (o.lines.isEmpty()) throw Fail("The cart is empty")
            val t = total(o)
            when (pay) {
                1 -> {}
                2 -> { if (u.balance < t) throw Fail("Your wallet balance is not enough"); u.balance = round2(u.balance - t) }
                3 -> { o.bank_name = p.str("bank_name"); o.owner_name = p.str("owner_name"); o.account_id = p.str("account_id")
                    o.invoice = storeBase64(p.str("invoice")) }
                else -> throw Fail("This payment method is not available")
            }
            if (p.opt("location").isNotEmpty()) o.location = p.opt("location")
            p.dbl("lat")?.let { o.lat = it.toString() }; p.dbl("lng")?.let { o.lng = it.toString() }
            o.pay_id = pay; o.status_id = 1; o.created_at = now(); ok(null, "Your order was sent")
        }
        post("client/orders") { p -> val u = user(p); val mine = s.orders.filter { it.user_id == u.id }
            ok(listOf("finished", "has_accepted", "need_accept", "on_progress").associateWith { b ->
                mine.filter { bucket(it) == b }.map { orderItem(it, total(it)) } }) }
        post("client/order-status") { p -> val u = user(p); val o = order(p, u); val c = o.courier
            ok(linkedMapOf("client_phone" to u.phone, "delivered_time" to o.delivered_time, "delivery_accept_time" to o.delivery_accept_time,
                "on_way_time" to o.on_way_time, "id" to o.id, "status_id" to o.status_id, "status_name" to statusName(o),
                "delivery" to mapOf("lat" to c.lat, "lng" to c.lng, "location" to c.location, "name" to c.name, "phone" to c.phone),
                "info" to linkedMapOf("ads" to lines(o), "cost" to subtotal(o), "delivery" to s.delivery_cost.toString(), "lat" to o.lat,
                    "lng" to o.lng, "location" to o.location, "service" to s.service_percent.toString(), "total_cost" to total(o)),
                "payment" to linkedMapOf("account_id" to o.account_id, "amount" to total(o), "bank_name" to o.bank_name, "invoice" to url(o.invoice),
                    "owner_name" to o.owner_name, "pay_id" to o.pay_id, "pay_name" to when (o.pay_id) { 1 -> "Cash on delivery"; 2 -> "Wallet"; 3 -> "Bank transfer"; else -> "" })))
        }

        // wallet
        post("client/balance") { p -> ok(user(p).balance.toInt()) }
        post("client/charge") { p ->
            val u = user(p); val amount = p.str("amount").toDoubleOrNull()?.takeIf { it > 0 } ?: throw Fail("Enter a valid amount")
            s.charges += Charge(u.id, p.str("bank_name"), p.str("owner_name"), p.str("account_id"), amount, storeBase64(p.str("invoice")))
            u.balance = round2(u.balance + amount); ok(null, "Your wallet was charged")
        }

        // service and driver requests
        post("client/add-service-order") { p ->
            val u = user(p); val pr = prov(p.int("service_id"), 5)
            if (p.files.isEmpty()) throw Fail("Please upload at least one image")
            val r = Request(newId("request"), u.id, pr.id, details = p.str("details"), location = p.str("location"),
                lat = p.dbl("lat")?.toString() ?: "0.0", lng = p.dbl("lng")?.toString() ?: "0.0", created_at = now(),
                images = p.files.map { Image(++seq, store(it.second, it.first)) }.toMutableList())
            s.requests += r; ok(null, "Your request was sent")
        }
        post("client/add-driver-order") { p ->
            val u = user(p); val pr = prov(p.int("driver_id"), 6)
            fun coord(k: String) = p.dbl(k)?.toString() ?: throw Fail("The $k field must be a number")
            s.requests += Request(newId("request"), u.id, pr.id, details = p.str("details"),
                location = p.str("start_location"), lat = coord("start_lat"), lng = coord("start_lng"), end_location = p.str("end_location"),
                end_lat = coord("end_lat"), end_lng = coord("end_lng"), created_at = now())
            ok(null, "Your request was sent")
        }
        post("client/service-orders") { p -> val u = user(p); val mine = s.requests.filter { it.user_id == u.id }
            fun item(r: Request) = prov(r.provider_id).let { pr -> linkedMapOf("cost" to r.cost, "created_at" to r.created_at, "details" to r.details,
                "id" to r.id, "image" to url(pr.avatar), "is_service" to flag(pr.role == 5), "lat" to r.lat, "lng" to r.lng,
                "location" to r.location, "name" to pr.name) }
            ok(linkedMapOf("finished" to mine.filter { it.state == "finished" }.map(::item),
                "need_accept" to mine.filter { it.state == "need_accept" || it.state == "offered" }.map(::item),
                "on_progress" to mine.filter { it.state == "on_progress" }.map(::item))) }
        post("client/service-order-info") { p -> val r = request(p, true)
            ok(linkedMapOf("ads" to r.images.map { mapOf("id" to it.id, "image" to url(it.image)) }, "cost" to r.cost, "details" to r.details,
                "id" to r.id, "lat" to r.lat, "lng" to r.lng, "location" to r.location, "provider_accept" to flag(r.state != "need_accept"),
                "type" to typeOf(prov(r.provider_id)))) }
        post("client/driver-order-info") { p -> val r = request(p, false)
            ok(linkedMapOf("cost" to r.cost, "details" to r.details, "end_lat" to r.end_lat, "end_lng" to r.end_lng, "end_location" to r.end_location,
                "id" to r.id, "provider_accept" to flag(r.state != "need_accept"), "start_lat" to r.lat, "start_lng" to r.lng,
                "start_location" to r.location, "type" to typeOf(prov(r.provider_id)))) }
        for ((kind, service) in listOf("service" to true, "driver" to false)) {
            post("client/accept-$kind-order") { p -> move(p, service, setOf("offered"), "on_progress", ::acceptErr, "You accepted the price offer") }
            post("client/refuse-$kind-order") { p -> move(p, service, setOf("need_accept", "offered"), "cancelled",
                { "This order can no longer be cancelled" }, "The order was cancelled") }
            post("client/finish-$kind-order") { p -> move(p, service, setOf("on_progress"), "finished",
                { "Only an order in progress can be finished" }, "The order was finished") }
        }

        // notifications
        post("notifications") { p -> val u = user(p)
            ok(s.notifications.filter { it.user_id == u.id }.sortedByDescending { it.id }.map {
                mapOf("data" to it.data, "id" to it.id, "order_id" to it.order_id, "status_id" to it.status_id) }) }
        post("remove-notification") { p -> val u = user(p); val id = p.int("notification_id")
            if (!s.notifications.removeIf { it.id == id && it.user_id == u.id }) throw Fail("Notification not found")
            ok(null, "Notification removed") }
    }
}

fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toIntOrNull() ?: 8080)
    server.start()
    println("Stub server for the Zoom client listening at ${server.baseUrl}")
}
