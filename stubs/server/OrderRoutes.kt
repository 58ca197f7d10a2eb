// Repair orders of the backend stand-in (StubServer.kt): creation from the fault report, the state
// machine driven by service/orderActions, the list/detail views per viewer, and ECS_ORDER_UPDATE pushes.
package stubs.server

import com.google.gson.JsonObject

enum class OrderState(val code: Int, val text: String, val bg: String, val fg: String) {
    WAIT_ACCEPT(0, "待接单", "#FFF7E6", "#FA8C16"),
    ACCEPTED(1, "已接单", "#E6F4FF", "#1677FF"),
    DEPARTED(2, "已出发", "#E6F4FF", "#1677FF"),
    ARRIVED(3, "已到达", "#E6F4FF", "#1677FF"),
    QUOTED(4, "已报价，待支付", "#FFF1F0", "#F5222D"),
    PAID(5, "已支付，待维修", "#E6FFFB", "#13C2C2"),
    REPAIRING(6, "维修中", "#E6FFFB", "#13C2C2"),
    FINISHED(7, "已完成，待评价", "#F6FFED", "#52C41A"),
    COMMENTED(8, "已完成", "#F6FFED", "#52C41A"),
    CANCELLED(-1, "已取消", "#F5F5F5", "#999999")
}

class OrderGoods(val goodsId: Int, val num: Int, val price: Int, val uniqueIds: String?)

class Order(
    val id: Int, val userId: Int, val address: Address, val faultId: Int, val remark: String, val apTime: String,
    val images: List<String>, val videos: List<String>, val basePrice: Int, val createdAt: String
) {
    var state = OrderState.WAIT_ACCEPT
    var ecId = 0
    var goods = listOf<OrderGoods>()
    /** What happened when, by method (accept, depart, ..., pay). */
    val times = LinkedHashMap<String, String>()
    var acceptAt: Pair<Double, Double>? = null
    var departFrom: Pair<Double, Double>? = null
    var arriveAt: Pair<Double, Double>? = null
    var finishImages = listOf<String>()
    var finishVideos = listOf<String>()
    var commentStar = 0
    var commentItems = listOf<Int>()
    var commentRemark = ""
    var updatedAt = createdAt
    val goodsPrice get() = goods.sumOf { it.price * it.num }
    val totalPrice get() = basePrice + goodsPrice
}

private class Button(val method: String, val name: String, val params: List<String>, val primary: Boolean = true) {
    fun toMap() = mapOf(
        "method" to method, "name" to name, "params" to params,
        "bg_color" to if (primary) "#1677FF" else "#FFFFFF", "text_color" to if (primary) "#FFFFFF" else "#666666",
        "border_color" to if (primary) "" else "#CCCCCC"
    )
}

private val ID = listOf("order_id")
private val AT = listOf("order_id", "lat", "lng")

/** The buttons the customer ([ec] false) or the electrician sees in the order's state; an action is allowed only through one. */
private fun buttons(o: Order, ec: Boolean): List<Button> = if (!ec) when (o.state) {
    OrderState.WAIT_ACCEPT, OrderState.ACCEPTED -> listOf(Button("cancel", "取消订单", ID, false))
    OrderState.QUOTED -> listOf(Button("cancel", "取消订单", ID, false), Button("pay", "立即支付", ID))
    OrderState.FINISHED -> listOf(Button("comment", "去评价", listOf("order_id", "comment_star", "comment_items", "comment_remark")))
    else -> emptyList()
} else when (o.state) {
    OrderState.WAIT_ACCEPT -> listOf(Button("navigation", "导航", ID, false), Button("accept", "接单", AT))
    OrderState.ACCEPTED -> listOf(Button("navigation", "导航", ID, false), Button("depart", "出发", AT))
    OrderState.DEPARTED -> listOf(Button("navigation", "导航", ID, false), Button("arrive", "确认到达", AT))
    OrderState.ARRIVED, OrderState.QUOTED -> listOf(Button("quote", if (o.state == OrderState.QUOTED) "修改报价" else "报价", listOf("order_id", "goods")))
    OrderState.PAID -> listOf(Button("start", "开始维修", ID))
    OrderState.REPAIRING -> listOf(Button("finish", "完成维修", listOf("order_id", "images", "videos")))
    else -> emptyList()
}

/** The tab an order falls in: customer keys submit/waiting/no_paid/no_comment, electrician keys waiting/repairing/finish. */
private fun typeKey(o: Order, ec: Boolean) = when (o.state) {
    OrderState.WAIT_ACCEPT -> if (ec) "waiting" else "submit"
    OrderState.QUOTED -> if (ec) "repairing" else "no_paid"
    OrderState.FINISHED -> if (ec) "finish" else "no_comment"
    OrderState.COMMENTED -> if (ec) "finish" else "ALL"
    OrderState.CANCELLED -> "ALL"
    else -> if (ec) "repairing" else "waiting"
}

/** Whether [u] may act on [o] as its electrician: the one assigned, or any approved one while it waits. */
private fun ecOf(u: User, o: Order) = o.ecId == u.id ||
    (o.ecId == 0 && o.state == OrderState.WAIT_ACCEPT && u.ecApproved && u.id != o.userId)

private fun StubServer.fault(id: Int) = state.data.arr("faults").map { it.asJsonObject }.firstOrNull { it.int("id") == id }
internal fun StubServer.goods(id: Int) = state.data.arr("goods").map { it.asJsonObject }.firstOrNull { it.int("id") == id }

private fun StubServer.faultInfo(o: Order) = mapOf("name" to (fault(o.faultId)?.str("name") ?: ""), "remark" to o.remark)
private fun addressInfo(o: Order) = mapOf("lat" to o.address.lat, "lng" to o.address.lng, "id" to o.address.id, "address" to o.address.full)

/** The other party as the viewer sees it: the electrician for the customer, the contact for the electrician. */
private fun StubServer.party(o: Order, ec: Boolean): Map<String, Any> {
    val e = state.users.firstOrNull { it.id == o.ecId }
    return if (ec) mapOf("show" to true, "type" to "user", "name" to o.address.name, "tag" to "客户", "phone" to o.address.phone, "avatar" to "")
    else mapOf("show" to (e != null), "type" to "ec", "name" to (e?.nickname ?: ""), "tag" to "电工", "phone" to (e?.phone ?: ""), "avatar" to "")
}

private fun StubServer.listItem(o: Order, ec: Boolean) = mapOf(
    "id" to o.id, "user_id" to o.userId, "ec_id" to o.ecId, "fault_info" to faultInfo(o), "type_key" to typeKey(o, ec),
    "status_tags" to listOf(mapOf("key" to o.state.code, "name" to o.state.text, "bg_color" to o.state.bg, "text_color" to o.state.fg)),
    "address_info" to addressInfo(o), "base_price" to o.basePrice, "goods_price" to o.goodsPrice, "total_price" to o.totalPrice,
    "ap_time" to o.apTime, "user_info" to party(o, ec).minus("avatar"),
    "other_tags" to listOf(if ((fault(o.faultId)?.int("pay") ?: 0) == 1) mapOf("name" to "收费服务", "bg_color" to "#FFF7E6", "text_color" to "#FA8C16")
        else mapOf("name" to "免费服务", "bg_color" to "#F6FFED", "text_color" to "#52C41A")),
    "action_buttons" to buttons(o, ec).map { it.toMap() }
)

private fun StubServer.detail(o: Order, ec: Boolean): Map<String, Any?> {
    val rows = mutableListOf("订单编号" to o.id.toString(), "订单状态" to o.state.text, "故障类型" to (fault(o.faultId)?.str("name") ?: ""),
        "预约时间" to o.apTime, "下单时间" to o.createdAt, "服务地址" to o.address.full, "基础金额" to o.basePrice.toString(),
        "配件金额" to o.goodsPrice.toString(), "订单金额" to o.totalPrice.toString())
    o.times["pay"]?.let { rows += "支付时间" to it }
    if (o.state == OrderState.COMMENTED) rows += "评价" to "★".repeat(o.commentStar) + " " + o.commentRemark
    return mapOf(
        "id" to o.id, "user_id" to o.userId, "ec_id" to o.ecId, "fault_info" to faultInfo(o), "address_info" to addressInfo(o),
        "ec_depart_address" to o.departFrom?.let { mapOf("lat" to it.first, "lng" to it.second, "id" to 0, "address" to "电工出发地") },
        "user_info" to party(o, ec), "finish_images_videos" to (o.finishImages.isNotEmpty() || o.finishVideos.isNotEmpty()),
        "base_price" to o.basePrice, "goods_price" to o.goodsPrice, "total_price" to o.totalPrice,
        "items" to rows.map { mapOf("label" to it.first, "value" to it.second) },
        "action_buttons" to buttons(o, ec).map { it.toMap() }
    )
}

/** The order [id] and whether [u] sees it as its electrician; 404 when [u] may not see it. */
private fun ApiCall.viewable(id: Int?): Pair<Order, Boolean> {
    val u = me()
    val o = state.order(id ?: bad("缺少订单ID")) ?: throw ApiError(404, "订单不存在")
    return when {
        o.userId == u.id && o.ecId != u.id -> o to false
        ecOf(u, o) -> o to true
        else -> throw ApiError(404, "订单不存在")
    }
}

/** Pushes ECS_ORDER_UPDATE to the sockets of the customer and the electrician (while it waits, every approved one). */
internal fun StubServer.pushOrder(o: Order, action: String = "update") {
    val data = { ec: Boolean -> mapOf("action" to action, "id" to o.id, "row" to listItem(o, ec)) }
    val byId = state.users.associateBy { it.id }
    push("ECS_ORDER_UPDATE", { it.userId == o.userId }) { data(false) }
    push("ECS_ORDER_UPDATE", { s -> s.userId != o.userId && byId[s.userId]?.let { ecOf(it, o) } == true }) { data(true) }
}

internal fun StubServer.payOrder(o: Order) {
    check(o.state == OrderState.QUOTED) { "order ${o.id} is ${o.state}, not awaiting payment" }
    o.state = OrderState.PAID
    o.times["pay"] = fmt(now()); o.updatedAt = o.times["pay"]!!
    pushOrder(o)
}

private fun ApiCall.goodsList(items: List<JsonObject>, quote: Boolean) = items.map { g ->
    val id = g.int("goods_id", "id") ?: bad("缺少配件ID")
    val item = server.goods(id) ?: bad("配件不存在: $id")
    val num = g.int("goods_num", "number") ?: 1
    if (num <= 0) bad("配件数量必须大于0")
    val codes = g.str("goods_unique_id", "stockUniqueIds")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
    if (quote && (item.int("device_id") ?: 0) > 0 && codes?.size != num) bad("请为「${item.str("name")}」扫描${num}个设备编码")
    OrderGoods(id, num, item.int("price")!!, codes?.joinToString(","))
}

/** Runs [method] on [o] for [u] with the action params [p]; only a method of one of [u]'s buttons is allowed. */
internal fun StubServer.act(c: ApiCall, o: Order, u: User, method: String, p: JsonObject) {
    val allowed = (if (u.id == o.userId) buttons(o, false) else emptyList()) + (if (ecOf(u, o)) buttons(o, true) else emptyList())
    if (method == "navigation" || allowed.none { it.method == method }) bad("当前订单状态「${o.state.text}」不能执行该操作")
    fun at() = p.dbl("lat")?.let { lat -> p.dbl("lng")?.let { lat to it } }
    when (method) {
        "accept" -> { o.ecId = u.id; o.acceptAt = at(); o.state = OrderState.ACCEPTED }
        "depart" -> { o.departFrom = u.location?.let { it.lat to it.lng } ?: at(); o.state = OrderState.DEPARTED }
        "arrive" -> { o.arriveAt = at() ?: bad("缺少当前位置"); o.state = OrderState.ARRIVED }
        "quote" -> { o.goods = c.goodsList(p.arr("goods").map { it.asJsonObject }, true); o.state = OrderState.QUOTED }
        // The payment service can't be had: it answers unpaid and the order keeps waiting for payment.
        "pay" -> throw ApiError(402, "支付未完成：支付服务不可用，订单仍待支付")
        "start" -> o.state = OrderState.REPAIRING
        "finish" -> {
            val images = p.strs("images").onEach { state.file(u, it, "维修图片") }
            val videos = p.strs("videos").onEach { state.file(u, it, "维修视频") }
            if (images.isEmpty() && videos.isEmpty()) bad("请上传维修图片或视频")
            o.finishImages = images; o.finishVideos = videos; o.state = OrderState.FINISHED
        }
        "comment" -> {
            val star = p.int("comment_star", "commentStar") ?: 0
            if (star !in 1..5) bad("请选择1到5星评分")
            val known = state.data.arr("comment_items").map { it.asJsonArray[0].asInt }.toSet()
            o.commentItems = p.arr("comment_items", "commentItems").map { it.asInt }.onEach { if (it !in known) bad("评价项不存在: $it") }
            o.commentStar = star; o.commentRemark = p.str("comment_remark", "commentRemark") ?: ""; o.state = OrderState.COMMENTED
        }
        "cancel" -> o.state = OrderState.CANCELLED
    }
    o.times[method] = fmt(now()); o.updatedAt = o.times[method]!!
    pushOrder(o)
}

private fun StubServer.createOrder(c: ApiCall, u: User, b: JsonObject): Order {
    val address = u.addresses.firstOrNull { it.id == b.int("address_id") } ?: bad("请选择服务地址")
    val fault = fault(b.int("fault_id") ?: 0) ?: bad("请选择故障类型")
    val apTime = b.text("ap_time", "预约时间")
    if (!Regex("""\d{4}-\d\d-\d\d \d\d:\d\d(:\d\d)?""").matches(apTime)) bad("预约时间格式错误")
    val images = b.strs("images").onEach { state.file(u, it, "故障图片") }
    val videos = b.strs("videos").onEach { state.file(u, it, "故障视频") }
    val o = Order(state.nextId(), u.id, Address(address.id, u.id, address.name, address.phone, address.province, address.city,
        address.area, address.address, address.default, address.lat, address.lng), fault.int("id")!!, b.str("remark")?.trim() ?: "",
        apTime, images, videos, fault.str("price")!!.toDouble().toInt(), fmt(now()))
    o.goods = c.goodsList(b.arr("goods").map { it.asJsonObject }, false)
    state.orders += o
    pushOrder(o, "create")
    return o
}

/** A seeded order: created by its customer, then taken through [steps] by the seeded electrician. */
internal fun StubServer.seedOrder(o: JsonObject) {
    val u = state.user(o.str("user")!!)!!
    val ec = state.users.first { it.ecApproved }
    val c = ApiCall(this, JsonObject(), null, "")
    val addr = u.addresses[o.int("address") ?: 0]
    val order = createOrder(c, u, JsonObject().apply {
        addProperty("address_id", addr.id); addProperty("fault_id", o.int("fault_id")); addProperty("remark", o.str("remark"))
        addProperty("ap_time", fmt(now() + 3600L * (o.int("ap_in_hours") ?: 24)).substring(0, 16) + ":00")
    })
    for (step in o.strs("steps")) {
        val p = JsonObject().apply { addProperty("order_id", order.id); addProperty("lat", addr.lat); addProperty("lng", addr.lng) }
        when (step) {
            "paid" -> payOrder(order)
            "quote" -> p.add("goods", o.get("quote"))
            "finish" -> p.add("images", gson.toJsonTree(listOf(state.addFile(ec, "finish", "finish.png", "png",
                "seed/order-${order.id}.png".also { state.objects[it] = State.png(it) }).id)))
            "comment" -> { p.addProperty("comment_star", 5); p.addProperty("comment_remark", "师傅很专业") }
        }
        if (step != "paid") act(c, order, if (step in setOf("comment", "cancel")) u else ec, step, p)
    }
}

internal fun StubServer.orderRoutes() {
    post("service/orderTypes") {
        val u = user
        val types = state.data.obj("order_types")
        fun tabs(ec: Boolean) = types.arr(if (ec) "ec" else "user").map { it.asJsonArray }.map { t ->
            val key = t[0].asString
            val mine = if (u == null) emptyList() else state.orders.filter { o -> if (ec) ecOf(u, o) else o.userId == u.id }
            mapOf("key" to key, "name" to t[1].asString, "logo" to t[2].asString, "count" to mine.count { key == "ALL" || typeKey(it, ec) == key })
        }
        mapOf("user" to tabs(false), "ec" to tabs(true))
    }
    post("service/order") { createOrder(this, me(), body).let { mapOf("order_id" to it.id.toString(), "message" to "下单成功") } }
    post("service/orderList") {
        val u = me()
        val s = body.obj("search")
        val type = s.str("type") ?: "ALL"
        val list = state.orders.filter { it.userId == u.id && (type == "ALL" || typeKey(it, false) == type) }.sortedByDescending { it.id }
        mapOf("data" to page(list, body, s.int("id", "lastId") ?: 0) { it.id }.map { server.listItem(it, false) })
    }
    post("service/ecOrderList") {
        val u = me()
        if (!u.ecApproved) throw ApiError(403, "您还不是认证电工")
        val s = body.obj("search")
        val type = s.str("type") ?: "waiting"
        val list = state.orders.filter { ecOf(u, it) && (type == "ALL" || typeKey(it, true) == type) }.sortedByDescending { it.id }
        mapOf("data" to page(list, body, s.int("id", "lastId") ?: 0) { it.id }.map { server.listItem(it, true) })
    }
    post("service/orderDetail") { viewable(body.int("id", "order_id", "orderId")).let { (o, ec) -> server.detail(o, ec) } }
    post("service/faultGoodsInfo") {
        val o = viewable(body.int("id", "order_id", "orderId")).first
        mapOf("fault_info" to server.faultInfo(o), "images" to state.media(o.images), "videos" to state.media(o.videos),
            "goods" to o.goods.map { g ->
                val item = server.goods(g.goodsId)!!
                mapOf("goods_id" to g.goodsId, "goods_device_id" to (item.int("device_id") ?: 0), "goods_name" to item.str("name"),
                    "goods_image" to item.strs("thumbs").firstOrNull().orEmpty(), "goods_num" to g.num, "goods_price" to g.price,
                    "total_price" to g.price * g.num, "goods_unique_id" to (g.uniqueIds ?: ""))
            })
    }
    post("service/finishInfo") {
        val o = viewable(body.int("id", "order_id", "orderId")).first
        mapOf("images" to state.media(o.finishImages), "videos" to state.media(o.finishVideos))
    }
    post("service/orderActions") {
        val method = body.text("method", "操作")
        val p = body.obj("params")
        val o = viewable(p.int("order_id", "orderId")).first
        server.act(this, o, me(), method, p)
        mapOf("message" to "操作成功")
    }
    post("service/syncLocation") {
        val u = me()
        if (!u.ecApproved) throw ApiError(403, "仅认证电工上报位置")
        val lat = body.dbl("lat") ?: bad("缺少纬度")
        val lng = body.dbl("lng") ?: bad("缺少经度")
        if (lat !in -90.0..90.0 || lng !in -180.0..180.0) bad("坐标无效")
        Location(u.id, lat, lng, now()).also { u.location = it; state.locations += it }
        null
    }
    post("service/getLocationByOrder") {
        val o = viewable(body.int("order_id", "id")).first
        val e = state.users.firstOrNull { it.id == o.ecId } ?: throw ApiError(404, "订单尚无电工接单")
        e.location?.let { mapOf("lat" to it.lat, "lng" to it.lng, "ec_update_time" to it.time) }
            ?: o.departFrom?.let { mapOf("lat" to it.first, "lng" to it.second, "ec_update_time" to 0L) }
            ?: throw ApiError(404, "暂无电工位置")
    }
}
