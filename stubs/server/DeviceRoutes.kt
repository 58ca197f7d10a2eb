// Devices of the backend stand-in (StubServer.kt): meters and lines with stored readings (history
// generated at start, one more per tick), lights with a switch and brightness, alerts, and the
// device / light_device frames pushed to WebSocket subscribers.
package stubs.server

import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.ZoneId
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

/** The realtime keys of a meter reading, in the order of [Reading.v]. */
val FIELDS = listOf("voltage_l1", "voltage_l2", "voltage_l3", "current_l1", "current_l2", "current_l3", "power_l1", "power_l2",
    "power_l3", "power_no_l1", "power_no_l2", "power_no_l3", "power_factor_l1", "power_factor_l2", "power_factor_l3", "temperature", "humidity")

/** One reading at [time] (unix s): the [FIELDS] values and the kWh used since the reading before. */
class Reading(val time: Long, val v: DoubleArray, val energy: Double) {
    operator fun get(field: String) = v[FIELDS.indexOf(field)]
}

private val zone: ZoneId get() = ZoneId.systemDefault()
private fun day(t: Long): LocalDate = LocalDate.ofInstant(Instant.ofEpochSecond(t), zone)
private fun dayStart(d: LocalDate) = d.atStartOfDay(zone).toEpochSecond()

/** A meter, light or line ([kind]); [spec] is its entry in data.json (rated current, prepaid fee, ...). */
class Device(
    val id: Int, val kind: String, val uniqueId: String, val ownerId: Int, val demo: Int, val remark: String,
    val spec: JsonObject, val createdAt: String, val addressId: Int
) {
    val readings = ArrayList<Reading>()
    var lightOpen = 0
    var brightness = 100
    /** Lights: kWh used up to [since], when the switch or brightness last changed. */
    var energy = 0.0
    var since = now()
    private val rnd = java.util.Random(uniqueId.hashCode().toLong())
    private val rated = spec.dbl("current") ?: 5.0

    val total get() = readings.sumOf { it.energy }
    val lightCurrent get() = if (lightOpen == 1) round(rated * brightness / 100.0, 3) else 0.0
    val lightEnergy get() = energy + 220 * lightCurrent / 1000 * (now() - since) / 3600

    /** Readings every 15 minutes from the first day of last month until now. */
    fun history() {
        var t = dayStart(day(now()).withDayOfMonth(1).minusMonths(1))
        while (t <= now()) { read(t); t += 900 }
    }

    /** Takes a reading at [t]: three phases following the hour's load, temperature and humidity following the day. */
    fun read(t: Long): Reading {
        val lt = LocalDateTime.ofInstant(Instant.ofEpochSecond(t), zone)
        val h = lt.hour + lt.minute / 60.0
        val load = 0.3 + 0.7 * max(0.0, sin((h - 6) / 16 * PI))
        val v = DoubleArray(FIELDS.size)
        for (p in 0..2) {
            val volt = 220 + rnd.nextGaussian() * 1.5
            val amp = rated * load * (0.85 + 0.3 * rnd.nextDouble())
            val pf = 0.9 + 0.08 * rnd.nextDouble()
            v[p] = round(volt, 1); v[3 + p] = round(amp); v[6 + p] = round(volt * amp * pf / 1000, 3)
            v[9 + p] = round(volt * amp * sqrt(1 - pf * pf) / 1000, 3); v[12 + p] = round(pf, 3)
        }
        v[15] = round(22 + 5 * sin((h - 9) / 24 * 2 * PI) + rnd.nextGaussian() * 0.3, 1)
        v[16] = round(55 - 12 * sin((h - 9) / 24 * 2 * PI) + rnd.nextGaussian(), 1)
        val dt = (t - (readings.lastOrNull()?.time ?: (t - 900))).coerceIn(0, 3600)
        return Reading(t, v, (v[6] + v[7] + v[8]) * dt / 3600.0).also { readings += it }
    }

    /** kWh per day, for the days that have readings. */
    fun byDay(): Map<LocalDate, Double> = readings.groupBy { day(it.time) }.mapValues { (_, rs) -> rs.sumOf { it.energy } }
}

class Alert(val id: Int, val device: Device, val faultId: Int, val remark: String, val createdAt: String) {
    var serviceId = 0
}

private fun visible(d: Device, userId: Int?) = d.demo == 1 || (userId != null && d.ownerId == userId)

/** The [kind] devices [u] sees: its own, then the demo ones. */
private fun StubServer.visible(kind: String, u: User?) =
    state.devices.filter { it.kind == kind && visible(it, u?.id) }.sortedBy { it.demo }

private fun StubServer.device(kind: String, uniqueId: String?, u: User?) =
    visible(kind, u).firstOrNull { it.uniqueId == uniqueId } ?: throw ApiError(404, "设备不存在: ${uniqueId ?: ""}")

private fun param(name: String, field: String, unit: String, value: Any, color: String? = null) =
    mapOf("name" to name, "field" to field, "unit" to unit, "value" to value) + (color?.let { mapOf("color" to it) } ?: emptyMap())

private fun base(d: Device) = mapOf("id" to d.id, "user_id" to d.ownerId, "device_id" to d.id, "unique_id" to d.uniqueId,
    "created_at" to d.createdAt, "demo" to d.demo, "remark" to d.remark)

private fun meterItem(d: Device): Map<String, Any?> {
    val r = d.readings.last()
    return base(d) + mapOf("updated_at" to fmt(r.time), "es_id" to 0, "config" to "", "status" to if (now() - r.time < 3600) 1 else 0,
        "last_sync" to r.time, "sync_error_count" to 0, "address_id" to d.addressId, "total_power" to round(d.total),
        "params" to mapOf("current" to param("电流", "current_l1", "A", r["current_l1"]), "voltage" to param("电压", "voltage_l1", "V", r["voltage_l1"]),
            "temperature" to param("温度", "temperature", "℃", r["temperature"]), "humidity" to param("湿度", "humidity", "%", r["humidity"])))
}

private fun lineItem(d: Device, realTime: Boolean): Map<String, Any?> {
    val r = d.readings.last()
    val last = d.readings.takeLast(20)
    return base(d) + mapOf("updated_at" to fmt(r.time), "es_id" to 0, "config" to null, "status" to if (now() - r.time < 3600) 1 else 0,
        "last_sync" to r.time, "sync_error_count" to 0, "address_id" to d.addressId, "total_power" to round(d.total).toString(),
        "params" to mapOf("current" to param("电流", "current", "A", r["current_l1"]))) +
        (if (realTime) mapOf("realTime" to mapOf("x" to last.map { it.time }, "yGroup" to listOf(listOf(mapOf(
            "info" to mapOf("name" to "电流", "field" to "current", "unit" to "A", "value" to r["current_l1"], "group" to "电流"),
            "data" to last.map { it["current_l1"] }))))) else emptyMap())
}

private fun lightItem(d: Device, userId: Int?): Map<String, Any?> {
    val leak = d.spec.dbl("leak") ?: 0.0
    val alarm = leak >= 30
    return base(d) + mapOf("status" to 1, "last_sync" to fmt(d.since), "light_open" to d.lightOpen, "light_brightness" to d.brightness,
        "params" to mapOf("current" to param("电流", "current", "A", d.lightCurrent, "#333333"),
            "voltage" to param("电压", "voltage", "V", if (d.lightOpen == 1) 220.0 else 0.0, "#333333"),
            "out_current" to param("漏电流", "out_current", "mA", leak, if (alarm) "#F5222D" else "#333333"),
            "alert" to param("告警", "alert", "", if (alarm) "漏电告警" else "正常", if (alarm) "#F5222D" else "#52C41A")),
        "can_control" to (userId != null && visible(d, userId)))
}

/** The frame a subscriber of [uniqueId] gets, or null when the session may not see that device. */
internal fun StubServer.deviceFrame(uniqueId: String, s: Session): Map<String, Any?>? {
    val d = state.devices.firstOrNull { it.uniqueId == uniqueId && visible(it, s.userId.takeIf { id -> id > 0 }) } ?: return null
    return when (d.kind) {
        "meter" -> d.readings.last().let { r ->
            mapOf("type" to "device", "total_power" to round(d.total), "data" to mapOf("unique_id" to d.uniqueId, "user_id" to d.ownerId,
                "device_id" to d.id, "time" to r.time, "_id" to "${d.uniqueId}-${r.time}") + FIELDS.zip(r.v.toList()))
        }
        "light" -> mapOf("type" to "light_device", "total_power" to round(d.lightEnergy, 3), "main" to lightItem(d, s.userId.takeIf { it > 0 }))
        else -> null
    }
}

private fun StubServer.pushDevice(d: Device) =
    push("sub", { d.uniqueId in it.subs && visible(d, it.userId.takeIf { id -> id > 0 }) }) { deviceFrame(d.uniqueId, it) }

internal fun StubServer.takeReadings() {
    val t = now()
    for (d in state.devices.filter { it.kind != "light" && it.readings.last().time < t }) {
        d.read(t)
        if (d.kind == "meter") pushDevice(d)
    }
}

private fun StubServer.meterDetail(d: Device): Map<String, Any?> {
    val days = d.byDay()
    val today = day(now())
    val r = d.readings.last()
    val last = d.readings.takeLast(24)
    fun series(group: String, vararg f: Triple<String, String, String>) = f.map { (name, field, unit) ->
        mapOf("info" to mapOf("name" to name, "field" to field, "unit" to unit, "value" to r[field], "group" to group), "data" to last.map { it[field] })
    }
    val phases = { what: String, key: String, unit: String -> (1..3).map { Triple("${"ABC"[it - 1]}相$what", "${key}_l$it", unit) }.toTypedArray() }
    return mapOf("total_power" to round(d.total),
        "overview" to listOf(
            mapOf("unit" to "kWh", "label" to "今日用电", "value" to round(days[today] ?: 0.0)),
            mapOf("unit" to "kWh", "label" to "昨日用电", "value" to round(days[today.minusDays(1)] ?: 0.0)),
            mapOf("unit" to "kWh", "label" to "本月用电", "value" to round(days.filterKeys { YearMonth.from(it) == YearMonth.from(today) }.values.sum())),
            mapOf("unit" to "kW", "label" to "当前功率", "value" to round(r["power_l1"] + r["power_l2"] + r["power_l3"], 3))),
        "chartByDay" to (6 downTo 0).map { today.minusDays(it.toLong()) }.map { mapOf("val" to round(days[it] ?: 0.0), "time" to dayStart(it)) },
        "realTime" to mapOf("x" to last.map { it.time }, "yGroup" to listOf(
            series("电压数据分析", *phases("电压", "voltage", "V")),
            series("电流数据分析", *phases("电流", "current", "A")),
            series("功率数据分析", *phases("功率", "power", "kW")),
            series("温度湿度数据分析", Triple("温度", "temperature", "℃"), Triple("湿度", "humidity", "%")))))
}

internal fun StubServer.deviceRoutes() {
    get("devices/meter") { mapOf("items" to visible("meter", user).map { meterItem(it) }) }
    post("devices/meter_detail") { mapOf("detail" to meterDetail(device("meter", body.str("unique_id"), user))) }
    post("devices/meter_months") {
        val d = device("meter", body.str("unique_id"), user)
        val month = runCatching { YearMonth.parse(body.str("range") ?: "") }.getOrNull() ?: bad("月份格式应为YYYY-MM")
        d.byDay().filterKeys { YearMonth.from(it) == month }.toSortedMap().entries.associate { (date, kwh) ->
            date.toString() to mapOf("_id" to "${d.uniqueId}-$date", "date" to date.toString(), "power" to round(kwh))
        }
    }
    get("devices/meter_fee") {
        val d = visible("meter", me()).firstOrNull() ?: throw ApiError(404, "暂无电表")
        val price = d.spec.dbl("price") ?: 0.56
        val month = d.byDay().filterKeys { YearMonth.from(it) == YearMonth.now(zone) }.values.sum()
        val balance = round((d.spec.dbl("prepaid") ?: 0.0) - d.total * price)
        mapOf("items" to mapOf("e_open" to (balance > 0), "params" to listOf(
            mapOf("name" to "剩余电费(元)", "val" to balance), mapOf("name" to "本月电费(元)", "val" to round(month * price)),
            mapOf("name" to "本月用电(kWh)", "val" to round(month)), mapOf("name" to "电价(元/kWh)", "val" to price))))
    }
    post("devices/lights") {
        val u = user
        mapOf("items" to page(visible("light", u), body, body.obj("search").int("id") ?: 0) { it.id }.map { lightItem(it, u?.id) })
    }
    post("gateway/devices/light/control") {
        val d = device("light", body.str("unique_id", "uniqueId"), me())
        val value = body.str("value", "control_value") ?: bad("缺少控制值")
        d.energy = d.lightEnergy; d.since = now()
        when (body.str("action", "type", "control_type")?.uppercase()) {
            "SWITCH" -> d.lightOpen = when (value.lowercase()) { "on", "1" -> 1; "off", "0" -> 0; else -> bad("开关值应为on或off") }
            "LIGHT" -> d.brightness = value.toDoubleOrNull()?.toInt()?.takeIf { it in 0..100 } ?: bad("亮度应为0到100")
            else -> bad("未知的控制类型")
        }
        pushDevice(d)
        mapOf("unique_id" to d.uniqueId, "light_open" to d.lightOpen, "light_brightness" to d.brightness)
    }
    get("devices/line_detection_all") { mapOf("items" to visible("line", user).map { lineItem(it, false) }) }
    post("devices/line_detection") {
        val ids = body.obj("search", "searchParams").strs("unique_ids").toSet()
        mapOf("items" to page(visible("line", user).filter { ids.isEmpty() || it.uniqueId in ids }, body, 0) { it.id }.map { lineItem(it, true) })
    }
    get("alert/faults") { mapOf("items" to state.data.arr("faults").map { faultCategory(it.asJsonObject) }) }
    post("alert/data") {
        val u = me()
        val s = body.obj("search")
        val fault = s.int("fault_id") ?: 0
        val list = state.alerts.filter { it.device.ownerId == u.id && (fault == 0 || it.faultId == fault) }.sortedByDescending { it.id }
        mapOf("data" to page(list, body, s.int("id") ?: 0) { it.id }.map { a ->
            val f = state.data.arr("faults").map { it.asJsonObject }.first { it.int("id") == a.faultId }
            val addr = u.addresses.firstOrNull { it.id == a.device.addressId }
            val o = state.order(a.serviceId)
            mapOf("id" to a.id, "user_id" to u.id, "device_id" to a.device.id, "address_id" to a.device.addressId, "fault_id" to a.faultId,
                "remark" to a.remark, "service_id" to a.serviceId, "created_at" to a.createdAt, "updated_at" to a.createdAt,
                "device_info" to mapOf("remark" to a.device.remark, "unique_id" to a.device.uniqueId),
                "fault_info" to faultCategory(f) + mapOf("status" to 1, "created_at" to state.loadedAt, "updated_at" to state.loadedAt,
                    "sort" to f.int("id"), "type" to 1, "with_service" to 1),
                "address_info" to addr?.let { mapOf("province" to it.province, "city" to it.city, "area" to it.area, "address" to it.address) },
                "order_info" to o?.let { mapOf("id" to it.id, "user_id" to it.userId, "address_id" to it.address.id, "fault_id" to it.faultId,
                    "images" to it.images, "videos" to it.videos, "status" to when (it.state) {
                        OrderState.WAIT_ACCEPT -> 0; OrderState.ACCEPTED -> 1; OrderState.FINISHED, OrderState.COMMENTED -> 3
                        OrderState.CANCELLED -> -1; else -> 2 },
                    "created_at" to it.createdAt, "updated_at" to it.updatedAt, "ec_id" to it.ecId, "remark" to it.remark,
                    "base_price" to it.basePrice.toString(), "goods_price" to it.goodsPrice.toString(), "total_price" to it.totalPrice.toString(),
                    "thumb" to null, "from_type" to 1, "from_id" to a.id, "device_id" to a.device.id, "comment" to it.commentStar,
                    "ec_accept_time" to it.times["accept"], "ec_accept_lat_lng" to it.acceptAt?.let { (la, lo) -> "$la,$lo" }, "ec_accept_distance" to "",
                    "ec_arrive_time" to it.times["arrive"], "ec_arrive_lat_lng" to it.arriveAt?.let { (la, lo) -> "$la,$lo" }, "ec_arrive_distance" to "",
                    "ec_quote_time" to it.times["quote"], "user_pay_time" to it.times["pay"], "repair_start_time" to it.times["start"],
                    "repair_end_time" to it.times["finish"], "repair_images" to it.finishImages, "repair_videos" to it.finishVideos,
                    "ec_info" to null, "address_info" to null, "fault_info" to null, "goods" to it.goods.map { g -> mapOf("goods_id" to g.goodsId, "goods_num" to g.num) }) })
        })
    }
}

/** A fault type as service/faults and alert/faults give it, its parts resolved from the shop goods. */
internal fun StubServer.faultCategory(f: JsonObject) = mapOf("id" to f.int("id"), "name" to f.str("name"), "desc" to f.str("desc"),
    "price" to f.str("price"), "pay" to f.int("pay"), "goods" to f.arr("goods").map { it.asJsonArray }.map { g ->
        val item = goods(g[0].asInt)!!
        mapOf("id" to item.int("id"), "name" to item.str("name"), "thumbs" to item.strs("thumbs").firstOrNull().orEmpty(),
            "price" to item.int("price"), "stock" to item.int("stock"), "number" to g[1].asInt)
    })
