// Stand-in for the app's backend, which can't be had: one MockWebServer on this machine's loopback
// serving the REST API under /api/v1/, the WebSocket at /v1 and the object storage at /oss/, all on
// in-memory state (State.kt). Routes are in UserRoutes.kt, OrderRoutes.kt and DeviceRoutes.kt.
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** A business error: answered as HTTP 200 with this code and message in the envelope. */
class ApiError(val code: Int, message: String) : Exception(message)

internal fun bad(message: String): Nothing = throw ApiError(400, message)

internal val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

/** One API call: the parsed JSON body, the bearer token, and the path argument of article/detail/{id}. */
class ApiCall(val server: StubServer, val body: JsonObject, private val token: String?, val arg: String) {
    val state get() = server.state
    val user: User? get() = state.userByToken(token)
    fun me(): User = user ?: throw ApiError(401, "请先登录")
}

/**
 * The backend stand-in. [start] binds 127.0.0.1 on a free port; [tickSeconds] is how often meters and
 * lines take a new reading (and subscribed meters get a frame); 0 leaves readings to [tick].
 */
class StubServer(private val tickSeconds: Long = 10) {
    companion object {
        /** Seed users (data.json): KYC approved, nothing else applied; owns the meter, lights, lines and orders. */
        const val CUSTOMER_PHONE = "13800000001"
        /** KYC, electrician and company approved. */
        const val ELECTRICIAN_PHONE = "13800000002"
        /** KYC approved, electrician and company applications rejected. */
        const val REJECTED_PHONE = "13800000003"
        /** KYC rejected. */
        const val KYC_REJECTED_PHONE = "13800000004"
    }

    val state = State(this)
    private val web = MockWebServer()
    private val routes = HashMap<String, ApiCall.() -> Any?>()
    internal val sessions = CopyOnWriteArrayList<Session>()
    private var ticker: ScheduledExecutorService? = null
    private var root = ""

    /** Base of the REST API, shaped like ApiConfig.BASE_URL. */
    val baseUrl get() = root + "api/v1/"
    /** The WebSocket URL. */
    val wsUrl get() = root.replace("http://", "ws://") + "v1"
    /** Object storage: PUT `<storageUrl><key>` stores the bytes, GET on the same URL serves them. */
    val storageUrl get() = root + "oss/"

    fun start(): StubServer {
        userRoutes(); orderRoutes(); deviceRoutes()
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        }
        web.start(InetAddress.getByName("127.0.0.1"), 0)
        root = "http://127.0.0.1:${web.port}/"
        synchronized(state) { state.load() }
        if (tickSeconds > 0) ticker = Executors.newSingleThreadScheduledExecutor { Thread(it, "stub-server-tick").apply { isDaemon = true } }
            .also { it.scheduleAtFixedRate({ tick() }, tickSeconds, tickSeconds, TimeUnit.SECONDS) }
        return this
    }

    fun stop() {
        ticker?.shutdownNow()
        sessions.forEach { it.ws.close(1001, "server stopping") }
        web.shutdown()
    }

    /** Test hook: the payment service can't be had, so only a test marks an order paid. */
    fun markPaid(orderId: Int) = synchronized(state) { payOrder(state.order(orderId) ?: error("no order $orderId")) }

    /** Test hook for the backend staff's review of KYC, EC_APPLY or COMPANY_APPLY. */
    fun review(phone: String, kind: String, approve: Boolean, remark: String? = null) =
        synchronized(state) { state.review(state.users.first { it.phone == phone }, kind, approve, remark) }

    /** Every meter and line takes a reading now; subscribers of meters get a device frame. */
    fun tick() = synchronized(state) { takeReadings() }

    internal fun get(path: String, h: ApiCall.() -> Any?) { routes["GET $path"] = h }
    internal fun post(path: String, h: ApiCall.() -> Any?) { routes["POST $path"] = h }

    /** URL of a storage object, each path segment encoded. */
    fun objectUrl(key: String) = storageUrl.toHttpUrl().newBuilder().addPathSegments(key).build().toString()

    private fun handle(r: RecordedRequest): MockResponse {
        val url = r.requestUrl ?: return MockResponse().setResponseCode(400)
        val path = url.encodedPath
        if (path == "/v1") return MockResponse().withWebSocketUpgrade(Session(this))
        if (path.startsWith("/oss/")) return storage(r, url.pathSegments.drop(1).joinToString("/"))
        if (!path.startsWith("/api/v1/")) return MockResponse().setResponseCode(404)
        var route = path.removePrefix("/api/v1/")
        var arg = ""
        if (route.startsWith("article/detail/")) { arg = route.substringAfterLast('/'); route = "article/detail" }
        val h = routes["${r.method} $route"] ?: return envelope(404, "接口不存在: ${r.method} $route", null)
        val body = try {
            JsonParser.parseString(r.body.readUtf8().ifBlank { "{}" }).let { if (it.isJsonObject) it.asJsonObject else JsonObject() }
        } catch (e: Exception) {
            return envelope(400, "请求体不是有效的JSON", null)
        }
        val token = r.getHeader("Authorization")?.trim()?.split(' ')?.last()
        return try {
            envelope(200, "success", synchronized(state) { h(ApiCall(this, body, token, arg)) })
        } catch (e: ApiError) {
            envelope(e.code, e.message ?: "", null)
        } catch (e: RuntimeException) {
            e.printStackTrace()
            envelope(500, "服务器内部错误: ${e.message}", null)
        }
    }

    private fun envelope(code: Int, message: String, data: Any?) = MockResponse()
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(gson.toJson(mapOf("code" to code, "message" to message, "data" to data)))

    private fun storage(r: RecordedRequest, key: String): MockResponse {
        if (key.isEmpty()) return MockResponse().setResponseCode(400)
        return when (r.method) {
            "PUT" -> { state.objects[key] = r.body.readByteArray(); MockResponse().setResponseCode(200) }
            "GET" -> state.objects[key]?.let {
                MockResponse().setHeader("Content-Type", mime(key)).setBody(Buffer().write(it))
            } ?: MockResponse().setResponseCode(404)
            else -> MockResponse().setResponseCode(405)
        }
    }

    private fun mime(key: String) = when (key.substringAfterLast('.').lowercase()) {
        "png" -> "image/png"; "jpg", "jpeg" -> "image/jpeg"; "webp" -> "image/webp"; "gif" -> "image/gif"
        "mp4" -> "video/mp4"; "mov" -> "video/quicktime"; else -> "application/octet-stream"
    }

    /** Sends [data] as an [event] frame (code 200) to each session that [to] picks. */
    internal fun push(event: String, to: (Session) -> Boolean, data: (Session) -> Any?) =
        sessions.filter(to).forEach { it.send(200, event, "", data(it)) }

    internal fun onFrame(s: Session, text: String) { synchronized(state) { frame(s, text) } }

    private fun frame(s: Session, text: String) {
        val f = try { JsonParser.parseString(text).asJsonObject } catch (e: Exception) { return s.send(400, "error", "无效的消息", null) }
        val event = f.str("event") ?: ""
        val args = f.obj("args")
        when (event) {
            "login" -> state.userByToken(args.str("token"))
                ?.let { s.userId = it.id; s.send(200, "login", "登录成功", null) }
                ?: s.send(401, "login", "token无效或已过期", null)
            "ping" -> s.send(200, "pong", "pong", null)
            "sub", "unsub" -> {
                val ids = (args.str("unique_id") ?: "").split(',').map { it.trim() }.filter { it.isNotEmpty() }
                if (ids.isEmpty()) return s.send(400, event, "unique_id不能为空", null)
                if (event == "sub") s.subs += ids else s.subs -= ids.toSet()
                s.send(200, event, if (event == "sub") "订阅成功" else "取消订阅成功", null)
                if (event == "sub") ids.forEach { id -> deviceFrame(id, s)?.let { s.send(200, "sub", "", it) } }
            }
            else -> s.send(400, event, "未知事件: $event", null)
        }
    }
}

/** One WebSocket connection: the user it logged in as (0 = anonymous) and its subscribed device ids. */
class Session(private val server: StubServer) : WebSocketListener() {
    lateinit var ws: WebSocket
    @Volatile var userId = 0
    val subs: MutableSet<String> = ConcurrentHashMap.newKeySet()

    override fun onOpen(webSocket: WebSocket, response: Response) { ws = webSocket; server.sessions += this }
    override fun onMessage(webSocket: WebSocket, text: String) = server.onFrame(this, text)
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null); server.sessions -= this }
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { server.sessions -= this }

    fun send(code: Int, event: String, message: String, data: Any?) {
        ws.send(gson.toJson(mapOf("code" to code, "event" to event, "message" to message, "data" to data)))
    }
}

// JSON body helpers: the first present, non-null key of those given wins, so aliases can be listed.
internal fun JsonObject.el(vararg k: String): JsonElement? = k.firstNotNullOfOrNull { get(it)?.takeUnless { e -> e.isJsonNull } }
internal fun JsonObject.str(vararg k: String): String? = el(*k)?.takeIf { it.isJsonPrimitive }?.asString
internal fun JsonObject.int(vararg k: String): Int? = el(*k)?.let { runCatching { it.asDouble.toInt() }.getOrNull() }
internal fun JsonObject.dbl(vararg k: String): Double? = el(*k)?.let { runCatching { it.asDouble }.getOrNull() }
internal fun JsonObject.obj(vararg k: String): JsonObject = el(*k)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
internal fun JsonObject.arr(vararg k: String): List<JsonElement> = el(*k)?.takeIf { it.isJsonArray }?.asJsonArray?.toList() ?: emptyList()
internal fun JsonObject.strs(vararg k: String): List<String> = arr(*k).filter { it.isJsonPrimitive }.map { it.asString }.filter { it.isNotEmpty() }
internal fun JsonObject.text(k: String, label: String) = str(k)?.trim()?.takeIf { it.isNotEmpty() } ?: bad("${label}不能为空")

internal fun now() = System.currentTimeMillis() / 1000
private val timeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
internal fun fmt(t: Long): String = LocalDateTime.ofInstant(Instant.ofEpochSecond(t), ZoneId.systemDefault()).format(timeFormat)
internal fun round(v: Double, places: Int = 2) = Math.round(v * Math.pow(10.0, places.toDouble())) / Math.pow(10.0, places.toDouble())

/** A page of [list]: the items after [lastId] when it is in the list, else by `page` and `limit`. */
internal fun <T> page(list: List<T>, b: JsonObject, lastId: Int, id: (T) -> Int): List<T> {
    val limit = (b.int("limit") ?: 10).coerceIn(1, 100)
    val after = if (lastId > 0) list.indexOfFirst { id(it) == lastId } else -1
    val start = if (after >= 0) after + 1 else ((b.int("page") ?: 1).coerceAtLeast(1) - 1) * limit
    return list.drop(start).take(limit)
}

/** Starts the stand-in on a free loopback port and prints where it serves; runs until killed. */
fun main() {
    val s = StubServer().start()
    println("baseUrl=${s.baseUrl}\nwsUrl=${s.wsUrl}\nstorageUrl=${s.storageUrl}")
    Thread.currentThread().join()
}
