// In-memory state of the backend stand-in (StubServer.kt): users and their records, orders, devices
// with their readings, uploaded objects, and the catalogues loaded from data.json beside this file.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/** An application under review (KYC, electrician, company): the submitted fields and the review result. */
class Application(val id: Int, val fields: Map<String, Any?>, var status: Int, var remark: String?, val createdAt: String) {
    var updatedAt = createdAt
    fun s(key: String) = fields[key] as? String ?: ""
}

class Address(
    val id: Int, val userId: Int, var name: String, var phone: String, var province: String, var city: String,
    var area: String, var address: String, var default: Int, var lat: Double, var lng: Double
) {
    val full get() = province + city + area + address
    fun toMap() = mapOf(
        "id" to id, "name" to name, "phone" to phone, "province" to province, "city" to city, "area" to area,
        "address" to address, "default" to default, "lat" to lat, "lng" to lng
    )
}

class Notice(val id: Int, val type: String, val title: String, val content: String, val createdAt: String, var readAt: String? = null) {
    fun toMap() = mapOf("id" to id, "read_at" to readAt, "title" to title, "content" to content, "created_at" to createdAt)
}

/** A file registered by user/syncOssFile; [key] is its object in the storage. */
class FileRec(val id: String, val userId: Int, val md5: String, val name: String, val type: String, val key: String, val createdAt: String)

class Feedback(val id: Int, val userId: Int, val content: String, val images: List<String>, val createdAt: String)

class Location(val userId: Int, val lat: Double, val lng: Double, val time: Long)

class User(val id: Int, val phone: String, var nickname: String, val registerTime: String) {
    val referralCode = "RC" + (id * 7919 % 1000000).toString().padStart(6, '0')
    var kyc: Application? = null
    var ec: Application? = null
    var company: Application? = null
    val addresses = mutableListOf<Address>()
    val notices = mutableListOf<Notice>()
    var location: Location? = null
    val ecApproved get() = ec?.status == 1
}

class Token(val token: String, val userId: Int, val expiresAt: Long)

class State internal constructor(private val server: StubServer) {
    val users = mutableListOf<User>()
    val tokens = HashMap<String, Token>()
    /** Login codes by phone: the code and when it stops being valid. */
    val codes = HashMap<String, Pair<Int, Long>>()
    val files = LinkedHashMap<String, FileRec>()
    val feedback = mutableListOf<Feedback>()
    val locations = mutableListOf<Location>()
    val orders = mutableListOf<Order>()
    val devices = mutableListOf<Device>()
    val alerts = mutableListOf<Alert>()
    /** The object storage: key (decoded path under /oss/) to bytes. */
    val objects = ConcurrentHashMap<String, ByteArray>()
    /** Catalogues from data.json, with every "oss:<key>" string turned into that object's URL. */
    lateinit var data: JsonObject
    private var seq = 1000
    private val random = SecureRandom()
    var loadedAt = ""

    fun nextId() = ++seq

    fun userByToken(token: String?): User? {
        val t = tokens[token ?: return null] ?: return null
        return if (t.expiresAt > now()) users.firstOrNull { it.id == t.userId } else null
    }

    fun user(phone: String) = users.firstOrNull { it.phone == phone }
    fun order(id: Int) = orders.firstOrNull { it.id == id }

    fun newUser(phone: String, nickname: String = "用户" + phone.takeLast(4)) =
        User(nextId(), phone, nickname, fmt(now())).also { users += it }

    fun issueToken(u: User): Token {
        val t = Token(ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }, u.id, now() + TOKEN_SECONDS)
        tokens[t.token] = t
        return t
    }

    fun newCode(phone: String) = (100000 + random.nextInt(900000)).also { codes[phone] = it to now() + 300 }

    /** The user's file [id], or a 400 naming what is wrong. */
    fun file(u: User, id: String?, label: String): FileRec {
        val f = files[id ?: bad("请上传$label")] ?: bad("${label}文件不存在")
        if (f.userId != u.id) bad("${label}文件不属于当前用户")
        return f
    }

    fun url(f: FileRec) = server.objectUrl(f.key)
    fun media(ids: List<String>) = ids.mapNotNull { files[it] }.map { mapOf("url" to url(it), "id" to it.id) }

    fun addFile(u: User, md5: String, name: String, type: String, key: String) =
        FileRec(nextId().toString(), u.id, md5, name, type, key, fmt(now())).also { files[it.id] = it }

    fun notify(u: User, type: String, title: String, content: String) { u.notices += Notice(nextId(), type, title, content, fmt(now())) }

    fun review(u: User, kind: String, approve: Boolean, remark: String?) {
        val (app, what) = when (kind) {
            "KYC" -> u.kyc to "实名认证"
            "EC_APPLY" -> u.ec to "电工"
            "COMPANY_APPLY" -> u.company to "企业"
            else -> error("unknown review kind $kind")
        }
        app ?: error("${u.phone} has no $kind submitted")
        app.status = if (approve) 1 else if (kind == "KYC") -1 else 2
        app.remark = if (approve) null else remark
        app.updatedAt = fmt(now())
        val title = what + "审核" + if (approve) "通过" else "失败"
        notify(u, kind, title, "<p>您提交的${what}申请${if (approve) "已通过审核" else "未通过审核：" + (remark ?: "")}。</p>")
    }

    internal fun load() {
        loadedAt = fmt(now())
        val text = StubServer::class.java.getResource("data.json")?.readText() ?: error("stubs/server/data.json not on the class path")
        data = resolve(JsonParser.parseString(text)).asJsonObject
        for (s in data.arr("users")) seedUser(s.asJsonObject)
        for (d in data.arr("devices")) addDevice(d.asJsonObject)
        data.arr("orders").forEach { server.seedOrder(it.asJsonObject) }
        for (a in data.arr("alerts")) a.asJsonObject.let { o ->
            val d = devices.first { it.uniqueId == o.str("device") }
            val t = now() - 60L * (o.int("minutes_ago") ?: 0)
            alerts += Alert(nextId(), d, o.int("fault_id")!!, o.str("remark")!!, fmt(t)).also { al -> o.int("order")?.let { al.serviceId = orders[it].id } }
        }
    }

    /** Replaces "oss:<key>" strings with the URL of a generated PNG stored under that key. */
    private fun resolve(e: JsonElement): JsonElement = when {
        e.isJsonObject -> JsonObject().also { o -> e.asJsonObject.entrySet().forEach { (k, v) -> o.add(k, resolve(v)) } }
        e.isJsonArray -> JsonArray().also { a -> e.asJsonArray.forEach { a.add(resolve(it)) } }
        e.isJsonPrimitive && e.asJsonPrimitive.isString && e.asString.startsWith("oss:") ->
            JsonPrimitive(server.objectUrl(e.asString.removePrefix("oss:").also { objects[it] = png(it) }))
        else -> e
    }

    private fun seedUser(o: JsonObject) {
        val u = newUser(o.str("phone")!!, o.str("nickname")!!)
        fun image(name: String) = addFile(u, name, "$name.png", "png", "seed/${u.phone}/$name.png".also { objects[it] = png(it) }).id
        fun app(a: JsonObject, images: Map<String, String>): Application {
            val fields = LinkedHashMap<String, Any?>()
            a.entrySet().filter { it.key !in setOf("status", "remark") }.forEach { (k, v) ->
                fields[k] = if (v.isJsonArray) v.asJsonArray.map { it.asString } else if (v.asJsonPrimitive.isNumber) v.asInt else v.asString
            }
            images.forEach { (k, name) -> fields[k] = image(name) }
            return Application(nextId(), fields, a.int("status")!!, a.str("remark"), loadedAt)
        }
        o.el("kyc")?.let { u.kyc = app(it.asJsonObject, mapOf("id_front_image" to "kyc-front", "id_back_image" to "kyc-back")) }
        o.el("ec")?.let { u.ec = app(it.asJsonObject, mapOf("id_front_image" to "ec-front", "id_back_image" to "ec-back")) }
        o.el("company")?.let { u.company = app(it.asJsonObject, mapOf("image" to "licence")) }
        for (a in o.arr("addresses").map { it.asJsonObject }) u.addresses += Address(
            nextId(), u.id, a.str("name")!!, a.str("phone")!!, a.str("province")!!, a.str("city")!!, a.str("area")!!,
            a.str("address")!!, a.int("default") ?: 0, a.dbl("lat")!!, a.dbl("lng")!!
        )
        for (n in o.arr("notices").map { it.asJsonArray }) notify(u, n[0].asString, n[1].asString, n[2].asString)
        o.arr("location").takeIf { it.size == 2 }?.let { u.location = Location(u.id, it[0].asDouble, it[1].asDouble, now()) }
    }

    private fun addDevice(o: JsonObject) {
        val owner = o.str("owner")?.let { user(it) }
        val d = Device(nextId(), o.str("kind")!!, o.str("unique_id")!!, owner?.id ?: 0, o.int("demo") ?: 0, o.str("remark")!!, o, loadedAt,
            owner?.addresses?.firstOrNull()?.id ?: 0)
        d.lightOpen = o.int("open") ?: 0
        d.brightness = o.int("brightness") ?: 100
        if (d.kind != "light") d.history()
        devices += d
    }

    companion object {
        const val TOKEN_SECONDS = 30L * 24 * 3600

        /** A small PNG (a disc on a colour taken from [key]), so every catalogue image has real bytes. */
        fun png(key: String, w: Int = 120, h: Int = 120): ByteArray {
            val hash = key.hashCode()
            val c = intArrayOf(hash shr 16, hash shr 8, hash).map { 96 + (it and 0xff) % 128 }
            val raw = ByteArrayOutputStream()
            for (y in 0 until h) {
                raw.write(0)
                for (x in 0 until w) {
                    val disc = (x - w / 2) * (x - w / 2) + (y - h / 2) * (y - h / 2) < w * w / 9
                    c.forEach { raw.write(if (disc) 255 - it / 3 else it) }
                }
            }
            val out = ByteArrayOutputStream()
            val dos = DataOutputStream(out)
            dos.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
            fun chunk(type: String, body: ByteArray) {
                val td = type.toByteArray() + body
                dos.writeInt(body.size); dos.write(td); dos.writeInt(CRC32().apply { update(td) }.value.toInt())
            }
            chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
            chunk("IDAT", ByteArrayOutputStream().also { z -> DeflaterOutputStream(z).use { it.write(raw.toByteArray()) } }.toByteArray())
            chunk("IEND", ByteArray(0))
            return out.toByteArray()
        }
    }
}
