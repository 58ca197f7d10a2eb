// Accounts and catalogues of the backend stand-in (StubServer.kt): login by code, profile, addresses,
// real-name / electrician / company applications, uploaded files, feedback, notifications, and the
// read-only catalogues of data.json (init, help, shop, feed, fault types, comment items).
package stubs.server

import com.google.gson.JsonObject

private val yes = mapOf("success" to true)

private fun normalPhone(b: JsonObject): String {
    var p = (b.str("phone_number") ?: "").filter { it.isDigit() }
    if (p.length == 13 && p.startsWith("86")) p = p.drop(2)
    if (!Regex("1\\d{10}").matches(p)) bad("手机号格式错误")
    return p
}

private fun StubServer.profile(u: User): Map<String, Any?> {
    val mine = state.orders.filter { it.userId == u.id }
    val ec = state.orders.filter { it.ecId == u.id }
    return mapOf(
        "uid" to u.id, "international_number" to "+86" + u.phone, "nickname" to u.nickname, "referral_code" to u.referralCode,
        "register_time" to u.registerTime, "kyc_status" to (u.kyc?.status ?: -2), "company_apply_status" to (u.company?.status ?: -1),
        "ec_apply_status" to (u.ec?.status ?: -1), "super" to false, "tester" to false,
        "id_card_name" to (u.kyc?.s("id_card_name") ?: ""), "id_card_number" to (u.kyc?.s("id_card_number") ?: ""),
        "user_es_count" to mapOf("total" to mine.size, "no_paid" to mine.count { it.state == OrderState.QUOTED },
            "no_comment" to mine.count { it.state == OrderState.FINISHED }),
        "ec_es_count" to mapOf("total" to ec.size,
            "np_accept" to if (u.ecApproved) state.orders.count { it.ecId == 0 && it.state == OrderState.WAIT_ACCEPT && it.userId != u.id } else 0,
            "repairing" to ec.count { it.state.code in 1..6 }, "finish" to ec.count { it.state.code in 7..8 })
    )
}

/** A file as the KYC detail shows it. */
private fun State.kycImage(id: Any?, u: User) = files[id as? String]?.let { f ->
    mapOf("_id" to f.id, "md5" to f.md5, "size" to (objects[f.key]?.size ?: 0), "tye" to f.type, "name" to f.name, "path" to url(f),
        "thumb_path" to url(f), "upload_user" to u.nickname, "upload_user_id" to u.id, "updated_at" to f.createdAt,
        "created_at" to f.createdAt, "path_origin" to f.key)
}

/** Refuses a new application while one waits in review or has passed. */
private fun notPending(a: Application?, what: String) {
    if (a?.status == 0) bad("${what}正在审核中")
    if (a?.status == 1) bad("${what}已通过审核")
}

private fun ApiCall.catalogue(key: String) = state.data.arr(key).map { it.asJsonObject }

internal fun StubServer.userRoutes() {
    post("user/sendQuickLoginCode") { mapOf("code" to state.newCode(normalPhone(body)).toString()) }
    post("user/quickLogin") {
        val phone = normalPhone(body)
        val code = body.int("code", "smsCode") ?: bad("请输入验证码")
        val (expected, until) = state.codes[phone] ?: bad("请先获取验证码")
        if (until < now()) bad("验证码已过期，请重新获取")
        if (code != expected) bad("验证码错误")
        state.codes.remove(phone)
        val u = state.user(phone) ?: state.newUser(phone)
        val t = state.issueToken(u)
        mapOf("user" to mapOf("id" to u.id, "international_number" to "+86" + u.phone, "country_code" to "CN", "language" to "zh_CN",
                "nickname" to u.nickname, "referral_code" to u.referralCode, "register_time" to u.registerTime),
            "token" to mapOf("access_token" to t.token, "refresh_token" to null, "token_type" to "Bearer", "expires_in" to State.TOKEN_SECONDS))
    }
    get("user/profile") { server.profile(me()) }

    get("user/ecTypes") {
        mapOf("items" to catalogue("ec_types").map { t ->
            mapOf("id" to t.int("id"), "code" to t.str("code"), "name" to t.str("name"), "created_at" to state.loadedAt, "updated_at" to state.loadedAt,
                "projects" to t.arr("projects").map { p -> mapOf("project_code" to p.asJsonArray[0].asString, "project_name" to p.asJsonArray[1].asString) })
        })
    }
    get("user/chargeTypes") { mapOf("items" to state.data.strs("charge_types").mapIndexed { i, n -> mapOf("id" to i + 1, "name" to n) }) }
    post("user/applyElectrician") {
        val u = me()
        if (u.kyc?.status != 1) bad("请先完成实名认证")
        notPending(u.ec, "电工认证")
        val gender = body.str("gender").takeIf { it == "male" || it == "female" } ?: bad("请选择性别")
        val type = catalogue("ec_types").firstOrNull { it.str("code") == body.str("type_main_code") } ?: bad("请选择工种")
        val codes = type.arr("projects").map { it.asJsonArray[0].asString }
        val child = body.strs("type_child_code").ifEmpty { bad("请选择作业项目") }.onEach { if (it !in codes) bad("作业项目不属于该工种: $it") }
        val images = body.obj("images")
        val fields = linkedMapOf<String, Any?>("gender" to gender, "type_main_code" to type.str("code"), "type_child_code" to child)
        for ((k, label) in listOf("get_date" to "取证日期", "re_date" to "复审日期", "valid_start_date" to "有效期开始", "valid_end_date" to "有效期结束", "office" to "发证机关"))
            fields[k] = body.text(k, label)
        fields["id_front_image"] = state.file(u, images.str("id_front_image"), "证件正面照").id
        fields["id_back_image"] = state.file(u, images.str("id_back_image"), "证件反面照").id
        u.ec = Application(state.nextId(), fields, 0, null, fmt(now()))
        mapOf("id" to u.ec!!.id)
    }
    get("user/applyElectricianDetail") {
        val u = me()
        mapOf("detail" to u.ec?.let { a ->
            fun img(k: String) = state.files[a.s(k)]?.let { mapOf("id" to it.id, "url" to state.url(it)) }
            a.fields - listOf("id_front_image", "id_back_image") + mapOf("id" to a.id, "status" to a.status, "remark" to a.remark,
                "created_at" to a.createdAt, "updated_at" to a.updatedAt,
                "images" to mapOf("id_front_image" to a.s("id_front_image"), "id_back_image" to a.s("id_back_image")),
                "image_source" to mapOf("id_front_image" to img("id_front_image"), "id_back_image" to img("id_back_image")))
        })
    }
    post("user/applyCompany") {
        val u = me()
        notPending(u.company, "企业认证")
        val fields = linkedMapOf<String, Any?>()
        for ((k, label) in listOf("name" to "企业名称", "code" to "统一社会信用代码", "legal_name" to "法人姓名", "build_date" to "成立日期",
            "province" to "省份", "city" to "城市", "area" to "区县", "address" to "详细地址", "charge_name" to "负责人姓名", "charge_phone" to "负责人电话"))
            fields[k] = body.text(k, label)
        val charge = body.int("charge_type") ?: 0
        if (charge !in 1..state.data.strs("charge_types").size) bad("请选择负责人类型")
        fields["charge_type"] = charge
        fields["image"] = state.file(u, body.str("image")?.ifEmpty { null }, "营业执照").id
        u.company = Application(state.nextId(), fields, 0, null, fmt(now()))
        mapOf("id" to u.company!!.id)
    }
    get("user/applyCompanyDetail") {
        val u = me()
        mapOf("detail" to u.company?.let { a ->
            a.fields + mapOf("id" to a.id, "user_id" to u.id, "range" to null, "reg_money" to null, "valid_date" to null, "reg_date" to null,
                "status" to a.status, "remark" to a.remark, "created_at" to a.createdAt, "updated_at" to a.updatedAt,
                "image_source" to (state.files[a.s("image")]?.let { state.url(it) } ?: ""))
        })
    }
    post("user/syncOssFile") {
        val u = me()
        val path = body.text("path", "文件路径").removePrefix("/")
        val key = path.removePrefix("oss/")
        if (key == path || !state.objects.containsKey(key)) bad("文件未上传: $path")
        val name = body.str("name") ?: key.substringAfterLast('/')
        mapOf("id" to state.addFile(u, body.str("md5") ?: "", name, body.str("type") ?: name.substringAfterLast('.', ""), key).id)
    }
    post("user/feedback") {
        val u = me()
        val content = body.text("content", "反馈内容")
        val images = body.strs("images").onEach { state.file(u, it, "反馈图片") }
        state.feedback += Feedback(state.nextId(), u.id, content, images, fmt(now()))
        mapOf("success" to true, "message" to "反馈提交成功")
    }

    get("security/kyc") {
        val u = me()
        u.kyc?.let { a ->
            mapOf("_id" to "kyc-${a.id}", "user_id" to u.id, "channel_id" to 0, "link_id" to 0, "id_card_name" to a.s("id_card_name"),
                "id_card_number" to a.s("id_card_number"), "status" to a.status, "created_at" to a.createdAt, "updated_at" to a.updatedAt,
                "remark" to a.remark, "images" to mapOf("id_front_image" to state.kycImage(a.fields["id_front_image"], u),
                    "id_back_image" to state.kycImage(a.fields["id_back_image"], u)))
        }
    }
    post("security/submitKyc") {
        val u = me()
        notPending(u.kyc, "实名认证")
        val name = body.text("id_card_name", "姓名")
        val number = body.text("id_card_number", "身份证号").uppercase()
        if (!Regex("\\d{17}[\\dX]").matches(number)) bad("身份证号格式错误")
        val images = body.obj("images")
        u.kyc = Application(state.nextId(), linkedMapOf("id_card_name" to name, "id_card_number" to number,
            "id_front_image" to state.file(u, images.str("id_front_image_id", "id_front_image"), "身份证正面照").id,
            "id_back_image" to state.file(u, images.str("id_back_image_id", "id_back_image"), "身份证反面照").id), 0, null, fmt(now()))
        mapOf("status" to 0)
    }

    post("address/data") {
        val list = me().addresses.sortedWith(compareByDescending<Address> { it.default }.thenByDescending { it.id })
        mapOf("data" to page(list, body, body.obj("search").int("id", "last_id") ?: 0) { it.id }.map { it.toMap() })
    }
    get("address/default") { me().addresses.firstOrNull { it.default == 1 }?.toMap() }
    post("address/add") {
        val u = me()
        val edit = body.int("id", "addrId")?.takeIf { it > 0 }?.let { id -> u.addresses.firstOrNull { it.id == id } ?: throw ApiError(404, "地址不存在") }
        val phone = body.text("phone", "联系电话")
        if (!Regex("1\\d{10}|\\d{3,4}-?\\d{7,8}").matches(phone)) bad("联系电话格式错误")
        val a = edit ?: Address(state.nextId(), u.id, "", "", "", "", "", "", 0, 0.0, 0.0).also { u.addresses += it }
        a.name = body.text("name", "联系人"); a.phone = phone
        a.province = body.text("province", "省份"); a.city = body.text("city", "城市"); a.area = body.text("area", "区县")
        a.address = body.text("address", "详细地址"); a.lat = body.dbl("lat") ?: 0.0; a.lng = body.dbl("lng") ?: 0.0
        a.default = if ((body.int("default", "isDefault") ?: 0) == 1) 1 else 0
        if (a.default == 1) u.addresses.filter { it !== a }.forEach { it.default = 0 }
        mapOf("message" to if (edit != null) "修改成功" else "添加成功")
    }
    post("address/detail") { me().addresses.firstOrNull { it.id == body.int("id") }?.toMap() ?: throw ApiError(404, "地址不存在") }
    post("address/del") {
        if (!me().addresses.removeIf { it.id == body.int("id") }) throw ApiError(404, "地址不存在")
        mapOf("message" to "删除成功")
    }

    get("notifications/types") { mapOf("items" to state.data.obj("notification_types").entrySet().associate { it.key to it.value.asString }) }
    post("notifications/list") {
        val s = body.obj("search")
        val type = s.str("type")?.takeIf { it != "ALL" }
        val list = me().notices.filter { type == null || it.type == type }.sortedByDescending { it.id }
        mapOf("data" to page(list, body, s.int("id") ?: 0) { it.id }.map { it.toMap() })
    }
    post("notifications/detail") {
        val n = me().notices.firstOrNull { it.id == body.int("id") } ?: throw ApiError(404, "消息不存在")
        n.readAt = n.readAt ?: fmt(now())
        n.toMap()
    }
    post("notifications/read") {
        val u = me()
        val id = body.int("id") ?: bad("缺少消息ID")
        val which = if (id == 0) u.notices else listOfNotNull(u.notices.firstOrNull { it.id == id } ?: throw ApiError(404, "消息不存在"))
        which.filter { it.readAt == null }.forEach { it.readAt = fmt(now()) }
        yes
    }
    get("notifications/unread_count") { mapOf("count" to me().notices.count { it.readAt == null }) }

    get("init") {
        mapOf("settings" to state.data.obj("settings"), "isPrompt" to false, "encrypt" to false, "server" to "stub", "version" to 1.0)
    }
    get("help_articles") {
        catalogue("help").map { c ->
            mapOf("name" to c.str("name"), "category_id" to c.int("category_id"), "data" to c.arr("articles").map { it.asJsonObject }.mapIndexed { i, a ->
                mapOf("id" to a.int("id"), "title" to a.str("title"), "description" to a.str("description"), "poster" to a.str("poster"),
                    "created_at" to state.loadedAt, "updated_at" to state.loadedAt, "sort" to i + 1)
            })
        }
    }
    get("article/detail") {
        val id = arg.toIntOrNull() ?: bad("文章ID无效")
        val (c, a) = catalogue("help").flatMap { c -> c.arr("articles").map { c to it.asJsonObject } }.firstOrNull { it.second.int("id") == id }
            ?: throw ApiError(404, "文章不存在")
        mapOf("detail" to listOf(mapOf("id" to id, "group" to null, "slug" to null, "title" to a.str("title"), "description" to a.str("description"),
            "poster" to a.str("poster"), "content" to a.str("content"), "created_at" to state.loadedAt, "updated_at" to state.loadedAt,
            "category_id" to c.int("category_id"), "status" to 1, "sort" to id, "star" to 0)))
    }

    get("shop/category") {
        mapOf("category" to state.data.arr("shop_categories").map { it.asJsonArray }.map {
            mapOf("id" to it[0].asInt, "name" to it[1].asString, "sort" to it[0].asInt, "status" to 1, "created_at" to state.loadedAt, "updated_at" to state.loadedAt)
        })
    }
    post("shop/goods") {
        val s = body.obj("search", "searchParams")
        val category = s.int("category_id", "classId") ?: 0
        val name = (s.str("name", "keyword") ?: "").trim()
        val list = catalogue("goods").filter { (category == 0 || it.int("category_id") == category) && it.str("name")!!.contains(name, true) }
        page(list, body, 0) { it.int("id")!! }.map { g ->
            mapOf("id" to g.int("id"), "name" to g.str("name"), "thumbs" to g.strs("thumbs"), "price" to g.int("price"),
                "stock" to g.int("stock"), "sale_number" to g.int("sale_number"))
        }
    }
    post("shop/goodsDetail") {
        val g = server.goods(body.int("id", "goodsId") ?: 0) ?: throw ApiError(404, "商品不存在")
        mapOf("detail" to mapOf("id" to g.int("id"), "category_id" to g.int("category_id"), "name" to g.str("name"), "price" to g.int("price"),
            "thumbs" to g.strs("thumbs"), "sale_number" to g.int("sale_number"), "sku" to null, "desc" to g.str("desc"), "status" to 1,
            "created_at" to state.loadedAt, "updated_at" to state.loadedAt, "sort" to g.int("id"), "stock" to g.int("stock"),
            "content" to g.str("content"), "device_id" to (g.int("device_id") ?: 0)))
    }
    post("assistant/cofRank") {
        val list = catalogue("feed").sortedByDescending { it.int("star_total") }
        mapOf("data" to page(list, body, 0) { it.int("id")!! }.map { f ->
            mapOf("id" to f.int("id"), "assistant_id" to 1, "type" to 1, "title" to f.str("title"), "images" to f.strs("images"),
                "gold_price" to 0, "created_at" to state.loadedAt, "updated_at" to state.loadedAt, "u2a" to 0, "star_total" to f.int("star_total"),
                "comment_total" to f.int("comment_total"), "hot" to f.int("star_total"), "at" to null, "source_type" to 1,
                "thumb" to f.strs("images").first(), "status" to 1, "es_id" to 0, "user_id" to f.int("user_id"))
        })
    }
    get("service/faults") { mapOf("items" to catalogue("faults").map { server.faultCategory(it) }) }
    get("service/commentItems") {
        mapOf("items" to state.data.arr("comment_items").map { it.asJsonArray }.map {
            mapOf("id" to it[0].asInt, "name" to it[1].asString, "status" to 1, "sort" to it[0].asInt, "items" to null, "logo" to "")
        })
    }
}
