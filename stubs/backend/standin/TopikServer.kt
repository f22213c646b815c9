// Stand-in for the app's HTTP server (ApiService, BASE_URL https://topik.soltenia.com.cn/): every path, per-user state in memory, catalogue from topik-data.json.
package standin

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Clock
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.TreeSet
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.math.PI
import kotlin.math.sin

typealias P = Map<String, String>

class TopikServer {
    class Fail(val res: Int, err: String) : Exception(err)

    class User(val id: Int, val phone: String) {
        var token = ""
        val info = linkedMapOf<String, Any>(
            "title" to "学员${phone.takeLast(4)}", "sex" to "", "birthday" to "", "education" to "",
            "school" to "", "avatar" to "", "daily_clock" to "20:00", "new_word_count_daily" to 10
        )
        var cash = 0
        val cashLog = ArrayList<Map<String, String>>()
        val owned = HashSet<String>()             // "kind:id", kind = books, grammar, listen or exerciseBooks
        var useBook = 0
        val learned = HashMap<Int, LocalDate>()   // word id -> day it was first finished (then in review)
        val reviewed = HashSet<Int>()             // word ids finished again on a later day (out of review)
        val errWords = LinkedHashMap<Int, Int>()  // word id -> times misspelled
        val wrong = LinkedHashMap<Int, String>()  // exercise id -> reported answer
        var exam = 0
        val signs = TreeSet<LocalDate>()
        val read = HashSet<Int>()
        val deleted = HashSet<Int>()
        var vipUntil: LocalDate? = null
        var registrationId = ""
        var frame = ""
    }

    class Order(val id: String, val user: User, val goods: JsonObject, val vip: Boolean, var paid: Boolean = false)

    var clock: Clock = Clock.systemDefaultZone()
    lateinit var url: String
        private set
    val feedback = ArrayList<String>()

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val server = MockWebServer()
    private val random = SecureRandom()
    private lateinit var data: JsonObject
    private val files = HashMap<String, ByteArray>()
    private val codes = HashMap<String, String>()
    private val users = LinkedHashMap<String, User>()
    private val tokens = HashMap<String, User>()
    private val orders = LinkedHashMap<String, Order>()
    private var nextUserId = 10001
    private var nextLogId = 1
    private val routes = HashMap<String, Pair<String, (P) -> Any>>()

    fun start(): String {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        })
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        url = "http://127.0.0.1:${server.port}/"
        val text = TopikServer::class.java.getResourceAsStream("/topik-data.json")?.reader(Charsets.UTF_8)?.use { it.readText() }
            ?: File("stubs/backend/topik-data.json").readText()
        data = JsonParser().parse(text.replace("{base}", url)).asJsonObject
        for ((name, v) in data.getAsJsonObject("files").entrySet()) {
            val s = v.asString
            files[name] = when {
                s.startsWith("base64:") -> Base64.getDecoder().decode(s.removePrefix("base64:"))
                s.startsWith("wav:") -> wav(s.removePrefix("wav:").toInt())
                else -> s.toByteArray(Charsets.UTF_8)
            }
        }
        return url
    }

    fun shutdown() = server.shutdown()

    @Synchronized
    fun lastCode(phone: String): String? = codes[phone]

    /** The payment service's confirmation: credits the order's beans or VIP days once. */
    @Synchronized
    fun markPaid(orderId: String): Boolean {
        val o = orders[orderId] ?: return false
        if (o.paid) return false
        o.paid = true
        if (o.vip) {
            val from = o.user.vipUntil?.takeIf { !it.isBefore(today()) } ?: today()
            o.user.vipUntil = from.plusDays(o.goods.i("days").toLong())
        } else {
            credit(o.user, o.goods.i("cash_fee"), "充值${o.goods.s("cash_fee")}学豆")
        }
        return true
    }

    @Synchronized
    private fun handle(request: RecordedRequest): MockResponse {
        val u = request.requestUrl
        val path = u.encodedPath().removePrefix("/")
        if (path.startsWith("files/") && request.method == "GET") {
            val bytes = files[path.removePrefix("files/")] ?: return MockResponse().setResponseCode(404)
            return MockResponse().setHeader("Content-Type", type(path)).setBody(Buffer().write(bytes))
        }
        val route = routes[path] ?: return answer(404, mapOf("res" to 0, "err" to "没有这个接口: $path"))
        if (route.first != request.method) return answer(405, mapOf("res" to 0, "err" to "${request.method} 不支持: $path"))
        val p = HashMap<String, String>()
        for (n in u.queryParameterNames()) p[n] = u.queryParameter(n) ?: ""
        return try {
            val body = request.body.readUtf8()
            if (body.isNotBlank()) {
                for ((k, v) in JsonParser().parse(body).asJsonObject.entrySet()) p[k] = if (v.isJsonPrimitive) v.asString else v.toString()
            }
            answer(200, mapOf("res" to 1, "err" to "", "data" to route.second(p)))
        } catch (e: Fail) {
            answer(200, mapOf("res" to e.res, "err" to e.message))
        } catch (e: RuntimeException) {
            answer(400, mapOf("res" to 0, "err" to "请求格式错误: ${e.message}"))
        }
    }

    private fun answer(code: Int, body: Map<String, Any?>) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    private fun post(path: String, h: (P) -> Any) { routes[path] = "POST" to h }
    private fun get(path: String, h: (P) -> Any) { routes[path] = "GET" to h }

    init {
        // Sign-in
        post("auth/sendPhoneCode") { p ->
            val phone = p["phone"].orEmpty().trim()
            if (phone.isEmpty()) throw Fail(0, "请输入手机号")
            val code = (100000 + random.nextInt(900000)).toString()
            codes[phone] = code
            println("SMS to $phone: $code")
            ""
        }
        post("auth/loginByPhoneCode") { p ->
            val phone = p["phone"].orEmpty().trim()
            val code = p["code"].orEmpty().trim()
            if (phone.isEmpty()) throw Fail(0, "请输入手机号")
            if (code.isEmpty()) throw Fail(0, "请输入验证码")
            if (codes[phone] != code) throw Fail(0, "验证码错误")
            codes.remove(phone)
            val user = users.getOrPut(phone) { User(nextUserId++, phone) }
            tokens.remove(user.token)
            user.token = hex(16)
            tokens[user.token] = user
            mapOf("name" to user.info["title"], "token" to user.token)
        }
        post("jPush/loginTokenVerify") { throw Fail(0, "一键登录服务不可用，请使用验证码登录") }
        post("jPush/subRegistrationId") { p -> user(p).registrationId = p["id"].orEmpty(); "" }

        // Account
        post("shopUser/info") { p ->
            val u = user(p)
            u.info + mapOf("phone" to u.phone, "cash" to "${u.cash}.00", "member_words_count" to u.learned.size.toString(), "id" to u.id.toString())
        }
        post("shopUser/updateInfo") { p ->
            val u = user(p)
            for ((k, v) in p) {
                when (k) {
                    "api_access_token" -> {}
                    "new_word_count_daily" -> u.info[k] = v.toIntOrNull()?.takeIf { it > 0 } ?: throw Fail(0, "每日单词数应为正整数")
                    "avatar" -> u.info[k] = if (v.startsWith("data:image")) {
                        files["avatar_${u.id}.jpg"] = Base64.getMimeDecoder().decode(v.substringAfter(","))
                        url.removePrefix("http:") + "files/avatar_${u.id}.jpg"
                    } else v
                    in u.info -> u.info[k] = v
                    else -> throw Fail(0, "不能修改 $k")
                }
            }
            ""
        }
        post("shopUser/cashLog") { p -> page(user(p).cashLog, p, 10) }
        post("shopUser/logOff") { p ->
            val u = user(p)
            users.remove(u.phone)
            tokens.remove(u.token)
            ""
        }
        post("shopUser/reportFrame") { p -> user(p).frame = p["txt"].orEmpty(); "" }
        post("article/addFeedback") { p ->
            val u = user(p)
            val msg = p["msg"].orEmpty().trim()
            if (msg.isEmpty()) throw Fail(0, "请输入您的意见")
            feedback.add("${u.id}: $msg")
            ""
        }

        // App, home, articles
        post("index/android_version") { data["version"] }
        get("index/huawei_check") { mapOf("huawei_check" to data.s("huaweiCheck")) }
        get("index/home_btns") { data["homeBtns"] }
        get("article/bannerBtn") { data["bannerBtn"] }
        post("article/banner") { data["banners"] }
        post("news/category") { gson.toJson(data["categories"]) }
        post("news/article_body") { p -> list("news").find { it.s("id") == p["id"] }?.s("body") ?: throw Fail(0, "文章不存在") }
        post("news/article_list") { p -> articles("news", p) }
        post("reading/article_list") { p -> articles("reading", p) }
        post("article/article") { p ->
            maybeUser(p)
            val a = list("articles").find { it.s("id") == p["id"] } ?: throw Fail(0, "文章不存在")
            mapOf("id" to a.s("id"), "title" to a.s("title"), "body" to a.s("body"))
        }
        post("article/qa") { p ->
            maybeUser(p)
            list("qa").map { mapOf("isOpen" to false, "id" to it.s("id"), "title" to it.s("title"), "body" to it.s("body")) }
        }
        post("article/articleList") { p -> maybeUser(p); examDays() }
        post("article/examDays") { p -> maybeUser(p); examDays() }

        // Exam sitting
        post("exam/all") { p -> user(p); upcoming().map { mapOf("id" to it.i("id"), "title" to it.s("title"), "exam_at" to it.s("exam_at")) } }
        post("exam/book") { p ->
            val u = user(p)
            u.exam = upcoming().find { it.s("id") == p["id"] }?.i("id") ?: throw Fail(0, "请选择考试时间")
            ""
        }
        post("exam/my") { p ->
            val u = user(p)
            val booked = list("exams").find { it.i("id") == u.exam }
            val e = booked ?: upcoming().firstOrNull() ?: list("exams").last()
            val days = ChronoUnit.DAYS.between(today(), LocalDate.parse(e.s("exam_at"))).coerceAtLeast(0)
            mapOf("is_book" to if (booked != null) 1 else 0, "info" to mapOf("id" to e.i("id"), "title" to e.s("title"), "days" to days, "exam_at" to e.s("exam_at")))
        }

        // Sign-in calendar
        post("signIn/sign") { p ->
            val u = user(p)
            if (!u.signs.add(today())) return@post mapOf("is_sign" to 1, "is_prize" to 0, "prize_title" to "")
            val prize = list("prizes")[(cycle(u) - 1) % 7]
            credit(u, prize.i("cash"), "签到奖励")
            mapOf("is_sign" to 1, "is_prize" to prize.i("cash"), "prize_title" to prize.s("title"))
        }
        post("signIn/days_count") { p -> val u = user(p); mapOf("thisCycleCount" to cycle(u), "allCount" to u.signs.size) }
        post("signIn/prizes") { p -> maybeUser(p); list("prizes").map { mapOf("day_at" to it.s("day_at"), "title" to it.s("title")) } }
        post("signIn/calc") { p ->
            val u = user(p)
            val ym = p["year_month"].orEmpty().split("-").mapNotNull { it.toIntOrNull() }
            if (ym.size != 2) throw Fail(0, "year_month 应为 YYYY-M")
            u.signs.filter { it.year == ym[0] && it.monthValue == ym[1] }.map { it.toString() }
        }

        // Notices
        post("notice/unreadCount") { p ->
            val u = user(p)
            val sys = notices(u, "sys")
            val event = notices(u, "event")
            mapOf(
                "allSysCount" to sys.size, "allEventCount" to event.size,
                "unreadSysCount" to sys.count { it.i("id") !in u.read }, "unreadEventCount" to event.count { it.i("id") !in u.read },
                "unreadSysTxt" to (sys.firstOrNull()?.s("txt") ?: ""), "unreadEventTxt" to (event.firstOrNull()?.s("txt") ?: ""),
                "sysAt" to (sys.firstOrNull()?.s("create_time") ?: ""), "eventAt" to (event.firstOrNull()?.s("create_time") ?: "")
            )
        }
        for (kind in listOf("sys", "event")) {
            val name = kind.replaceFirstChar { it.uppercase() }
            post("notice/${kind}List") { p ->
                val u = user(p)
                page(notices(u, kind), p, 10).map {
                    mapOf("id" to it.i("id"), "create_time" to it.s("create_time"), "is_read" to if (it.i("id") in u.read) 1 else 0, "txt" to it.s("txt"), "title" to it.s("title"))
                }
            }
            post("notice/read$name") { p ->
                val u = user(p)
                if (p["id"] == "0") notices(u, kind).forEach { u.read.add(it.i("id")) } else u.read.add(notice(u, kind, p))
                ""
            }
            post("notice/del$name") { p -> val u = user(p); u.deleted.add(notice(u, kind, p)); "" }
        }

        // Shop: word books and courses
        post("shop/allBooks") { p -> val u = maybeUser(p); page(list("books"), p, 15).map { course("books", it, u) } }
        post("shop/myBooks") { p ->
            val u = user(p)
            list("books").filter { u.owns("books", it.i("id")) }.map {
                val id = it.i("id")
                val words = bookWords(id)
                val learned = words.count { w -> w.i("id") in u.learned }
                mapOf(
                    "id" to id, "create_time" to it.s("create_time"), "update_time" to it.s("create_time"), "delete_time" to "",
                    "title" to it.s("title"), "price" to it.s("price"), "cover" to it.s("cover"), "desc" to it.s("desc"),
                    "is_online" to 1, "word_count" to words.size, "use_count" to users.values.count { x -> x.useBook == id },
                    "turn" to it.i("turn"), "is_my" to 1, "is_use" to if (u.useBook == id) 1 else 0,
                    "is_over" to if (words.isNotEmpty() && learned == words.size) 1 else 0,
                    "process" to if (words.isEmpty()) 0 else learned * 100 / words.size
                )
            }
        }
        post("shop/useBook") { p -> val u = user(p); u.useBook = ownedBook(u, p); "" }
        post("shop/buyBook") { p ->
            val u = user(p)
            buy(u, "books", list("books").find { it.s("id") == p["book_id"] } ?: throw Fail(0, "书籍不存在"))
            u.useBook = p["book_id"]!!.toInt()
            ""
        }
        post("pay/allGoods") { p ->
            maybeUser(p)
            list("cashGoods").map {
                mapOf("id" to it.s("id"), "cash_fee" to it.s("cash_fee"), "rmb_fee" to it.s("rmb_fee"), "ios_product_id" to it.s("ios_product_id"),
                    "ios_order_id" to "", "title" to it.s("title"), "isSelecter" to false)
            }
        }
        post("payWechat/newOrder") { p ->
            val u = user(p)
            order(u, list("cashGoods").find { it.s("id") == p["cashGoodsId"] } ?: throw Fail(0, "请选择充值规格"), false)
        }
        post("vip/goods") { p ->
            maybeUser(p)
            list("vipGoods").map {
                mapOf("id" to it.i("id"), "title" to it.s("title"), "days" to it.i("days"), "rmb_fee" to it.s("rmb_fee"),
                    "original_fee" to it.s("original_fee"), "price_tag" to it.s("price_tag"), "boo" to false)
            }
        }
        post("vip/newOrder") { p ->
            val u = user(p)
            order(u, list("vipGoods").find { it.s("id") == p["goods_id"] } ?: throw Fail(0, "请选择"), true)
        }
        get("vip/status") { p ->
            val until = user(p).vipUntil
            when {
                until == null -> mapOf("isVip" to 0, "expire_at" to "", "expire_days" to 0)
                until.isBefore(today()) -> mapOf("isVip" to 0, "expire_at" to until.toString(), "expire_days" to ChronoUnit.DAYS.between(until, today()))
                else -> mapOf("isVip" to 1, "expire_at" to until.toString(), "expire_days" to ChronoUnit.DAYS.between(today(), until))
            }
        }

        // Grammar and listening
        for (kind in listOf("grammar", "listen")) {
            post(if (kind == "grammar") "study/allGrammar" else "study/allListen") { p ->
                val u = maybeUser(p)
                var items = list(kind).filter { p["level"] == null || it.s("level") == p["level"] }
                if (p["mustBuy"] == "1") items = items.filter { (u ?: user(p)).owns(kind, it.i("id")) }
                page(items, p, 15).map { course(kind, it, u) }
            }
            post(if (kind == "grammar") "study/buyGrammar" else "study/buyListen") { p ->
                buy(user(p), kind, list(kind).find { it.s("id") == p["book_id"] } ?: throw Fail(0, "课程不存在"))
                ""
            }
        }
        post("study/descUrlGrammar") { p -> openCourse("grammar", p).s("url") }
        post("study/descListen") { p ->
            val c = openCourse("listen", p)
            mapOf("id" to c.i("id"), "level" to c.i("level"), "title" to c.s("title"), "cover" to c.s("cover"),
                "body_cn" to c.s("body_cn"), "body_kr" to c.s("body_kr"), "media" to c.s("media"))
        }

        // Exercises
        post("exercise/getTag") { p ->
            maybeUser(p)
            list("tags").filter { it.s("category_id") == p["category_id"] && (p["level_id"] in listOf(null, "0") || it.s("level_id") == p["level_id"]) }
                .map { t -> mapOf("id" to t.i("id"), "title" to t.s("title"), "count" to list("exerciseBooks").count { it.i("tag_id") == t.i("id") }, "turn" to t.i("turn")) }
        }
        post("exercise/allExerciseBook") { p ->
            val u = maybeUser(p)
            var items = list("exerciseBooks").filter {
                (p["categoryId"] in listOf(null, "0") || it.s("category_id") == p["categoryId"]) &&
                    (p["levelId"] in listOf(null, "0") || it.s("level_id") == p["levelId"]) &&
                    (p["tagId"] in listOf(null, "0") || it.s("tag_id") == p["tagId"])
            }
            if (p["mustBuy"] == "1") items = items.filter { (u ?: user(p)).owns("exerciseBooks", it.i("id")) }
            page(items, p, 15).map {
                mapOf("id" to it.i("id"), "is_hide" to it.i("is_hide"), "title" to it.s("title"), "update_time" to it.s("create_time"),
                    "create_time" to it.s("create_time"), "title2" to it.s("title2"), "title3" to it.s("title3"),
                    "count" to exercises(it.i("id")).size.toString(), "cover" to it.s("cover"), "turn" to it.s("turn"),
                    "price" to it.i("price"), "hasBuy" to if (u?.owns("exerciseBooks", it.i("id")) == true) 1 else 0)
            }
        }
        post("exercise/buyExerciseBook") { p ->
            buy(user(p), "exerciseBooks", list("exerciseBooks").find { it.s("id") == p["book_id"] } ?: throw Fail(0, "题库不存在"))
            ""
        }
        post("exercise/getByExerciseBook") { p ->
            val u = user(p)
            val b = list("exerciseBooks").find { it.s("id") == p["book_id"] } ?: throw Fail(0, "题库不存在")
            if (b.i("price") > 0 && !u.owns("exerciseBooks", b.i("id"))) throw Fail(0, "请先购买该题库")
            page(exercises(b.i("id")), p, 15).map { exercise(it) }
        }
        post("exercise/getByAll") { p ->
            val u = user(p)
            val pool = list("exercises").filter { p["source"] != "2" || it.i("id") in u.wrong }
            if (p["groupByBook"] == "1") {
                pool.groupBy { it.i("exercise_book_id") }.map { (bookId, items) ->
                    mapOf("title" to (list("exerciseBooks").find { it.i("id") == bookId }?.s("title") ?: ""), "book_id" to bookId.toString(),
                        "items" to items.map { mapOf("id" to it.i("id"), "title" to it.s("title"), "exercise_book_id" to bookId) })
                }
            } else {
                page(pool.filter { p["book_id"] == null || it.s("exercise_book_id") == p["book_id"] }, p, 15).map { exercise(it) }
            }
        }
        post("exercise/report") { p ->
            val u = user(p)
            val e = list("exercises").find { it.s("id") == p["exercise_id"] } ?: throw Fail(0, "题目不存在")
            u.wrong[e.i("id")] = p["res"].orEmpty()
            ""
        }

        // Words
        post("word/task") { p ->
            val u = user(p)
            val id = ownedBook(u, p)
            u.useBook = id
            mapOf("new" to newCount(u, id), "review" to review(u, id).size)
        }
        post("word/wordList") { p ->
            val u = user(p)
            if (u.useBook == 0) throw Fail(0, "请先选择词书")
            when (p["from"]) {
                "new" -> bookWords(u.useBook).filter { it.i("id") !in u.learned }.take(newCount(u, u.useBook))
                "review" -> review(u, u.useBook)
                else -> throw Fail(0, "from 应为 new 或 review")
            }.map { word(u, it) }
        }
        post("word/finish") { p ->
            val u = user(p)
            for (id in ids(p)) {
                val day = u.learned[id]
                if (day == null) u.learned[id] = today() else if (day != today()) u.reviewed.add(id)
            }
            ""
        }
        post("word/errWord") { p -> val u = user(p); for (id in ids(p)) u.errWords[id] = (u.errWords[id] ?: 0) + 1; "" }
        post("word/cleanMember") { p ->
            val u = user(p)
            val id = ownedBook(u, p)
            for (w in bookWords(id)) { u.learned.remove(w.i("id")); u.reviewed.remove(w.i("id")) }
            u.useBook = id
            ""
        }
        post("word/plan") { p ->
            val u = user(p)
            val bookId = (p["book_id"] ?: p["bookId"])?.toIntOrNull()
            val scope = list("words").filter { if (bookId != null) it.i("book_id") == bookId else u.owns("books", it.i("book_id")) }
            val chosen = scope.filter { if (p["onlyErr"] == "1") it.i("id") in u.errWords else it.i("id") in u.learned }
            val shown = page(chosen, p, 15)
            val groups = if (p["groupByBook"] == "1") shown.groupBy { it.i("book_id") } else mapOf(0 to shown)
            mapOf(
                "finishCount" to scope.count { it.i("id") in u.reviewed }, "studyCount" to scope.count { it.i("id") in u.learned }, "allCount" to scope.size,
                "list" to groups.map { (id, words) ->
                    mapOf("title" to (list("books").find { it.i("id") == id }?.s("title") ?: "全部"), "book_id" to id.toString(),
                        "count" to chosen.count { id == 0 || it.i("book_id") == id }, "list" to words.map { word(u, it) })
                }
            )
        }
    }

    private fun today(): LocalDate = LocalDate.now(clock)

    private fun now(): String = LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

    private fun hex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun user(p: P): User {
        val token = p["api_access_token"].orEmpty()
        if (token.isEmpty()) throw Fail(-1, "请先登录")
        return tokens[token] ?: throw Fail(-1, "登录已过期，请重新登录")
    }

    private fun maybeUser(p: P): User? = if (p["api_access_token"].isNullOrEmpty()) null else user(p)

    private fun JsonObject.s(k: String): String = get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun JsonObject.i(k: String): Int = get(k)?.takeIf { !it.isJsonNull }?.asString?.toDouble()?.toInt() ?: 0

    private fun list(name: String): List<JsonObject> = data.getAsJsonArray(name).map { it.asJsonObject }

    private fun <T> page(items: List<T>, p: P, size: Int): List<T> {
        val index = p["pageIndex"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val s = p["pageSize"]?.toIntOrNull()?.coerceAtLeast(1) ?: size
        return items.drop((index - 1) * s).take(s)
    }

    private fun credit(u: User, amount: Int, note: String) {
        u.cash += amount
        u.cashLog.add(0, mapOf("id" to (nextLogId++).toString(), "create_time" to now(), "cash_fee" to amount.toString(), "type" to "in", "note" to note))
    }

    private fun User.owns(kind: String, id: Int) = "$kind:$id" in owned

    private fun buy(u: User, kind: String, item: JsonObject) {
        val id = item.i("id")
        if (u.owns(kind, id)) return
        val price = item.i("price")
        if (price > 0) {
            if (u.cash < price) throw Fail(0, "学豆不足")
            u.cash -= price
            u.cashLog.add(0, mapOf("id" to (nextLogId++).toString(), "create_time" to now(), "cash_fee" to price.toString(), "type" to "out", "note" to "购买《${item.s("title")}》"))
        }
        u.owned.add("$kind:$id")
    }

    private fun vip(u: User?) = u?.vipUntil?.let { !it.isBefore(today()) } == true

    // WordListBean: books carry word_count, courses carry buy_count (the list row tells them apart by that).
    private fun course(kind: String, o: JsonObject, u: User?): Map<String, Any?> {
        val id = o.i("id")
        val book = kind == "books"
        val words = bookWords(id)
        return mapOf(
            "id" to id, "create_time" to o.s("create_time"), "update_time" to o.s("create_time"), "delete_time" to "",
            "title" to o.s("title"), "title2" to o.s("title2"), "price" to o.s("price"), "cover" to o.s("cover"), "is_online" to "1",
            "word_count" to if (book) words.size.toString() else null, "desc" to o.s("desc"),
            "use_count" to users.values.count { it.useBook == id }.toString(),
            "buy_count" to if (book) null else users.values.count { it.owns(kind, id) }.toString(),
            "turn" to o.s("turn"), "is_use" to if (book && u?.useBook == id) 1 else 0, "is_my" to if (u?.owns(kind, id) == true) 1 else 0,
            "is_buy" to if (!book && vip(u)) 1 else 0,
            "process" to if (book && u != null && words.isNotEmpty()) (words.count { it.i("id") in u.learned } * 100 / words.size).toString() else "0",
            "mark" to o.s("mark")
        )
    }

    private fun openCourse(kind: String, p: P): JsonObject {
        val u = user(p)
        val c = list(kind).find { it.s("id") == p["book_id"] } ?: throw Fail(0, "课程不存在")
        if (!u.owns(kind, c.i("id")) && !vip(u)) throw Fail(0, "请先购买该课程")
        return c
    }

    private fun ownedBook(u: User, p: P): Int {
        val id = list("books").find { it.s("id") == p["book_id"] }?.i("id") ?: throw Fail(0, "词书不存在")
        if (!u.owns("books", id)) throw Fail(0, "请先购买该词书")
        return id
    }

    private fun articles(kind: String, p: P): Map<String, Any> {
        maybeUser(p)
        val cat = p["category_id"] ?: "0"
        val items = list(kind).filter { cat == "0" || it.s("category_id") == cat }.sortedByDescending { it.s("show_time") }
        val size = p["pageSize"]?.toIntOrNull()?.coerceAtLeast(1) ?: 10
        return mapOf(
            "items" to page(items, p, 10).map {
                mapOf("id" to it.i("id"), "hitAll" to it.i("hitAll"), "title" to it.s("title"),
                    "categoryTitle" to (list("categories").find { c -> c.i("id") == it.i("category_id") }?.s("title") ?: ""),
                    "cover" to it.s("cover"), "show_time" to it.s("show_time"), "url" to it.s("url"))
            },
            "pageCount" to (items.size + size - 1) / size
        )
    }

    private fun upcoming() = list("exams").filter { !LocalDate.parse(it.s("exam_at")).isBefore(today()) }.sortedBy { it.s("exam_at") }

    private fun examDays() = upcoming().map { mapOf("days" to ChronoUnit.DAYS.between(today(), LocalDate.parse(it.s("exam_at"))).toString(), "title" to it.s("title")) }

    private fun cycle(u: User): Int {
        var day = if (today() in u.signs) today() else today().minusDays(1)
        var streak = 0
        while (day in u.signs) { streak++; day = day.minusDays(1) }
        return if (streak == 0) 0 else (streak - 1) % 7 + 1
    }

    private fun notices(u: User, kind: String) =
        list("notices").filter { it.s("type") == kind && it.i("id") !in u.deleted }.sortedByDescending { it.s("create_time") }

    private fun notice(u: User, kind: String, p: P) = notices(u, kind).find { it.s("id") == p["id"] }?.i("id") ?: throw Fail(0, "消息不存在")

    private fun order(u: User, goods: JsonObject, vip: Boolean): Map<String, String> {
        val w = data.getAsJsonObject("wechat")
        val o = Order("wx" + hex(12), u, goods, vip)
        orders[o.id] = o
        val fields = sortedMapOf("appid" to w.s("appid"), "partnerid" to w.s("partnerid"), "prepayid" to o.id, "package" to "Sign=WXPay",
            "timestamp" to (clock.millis() / 1000).toString(), "noncestr" to hex(16))
        val plain = fields.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=" + w.s("key")
        val sign = MessageDigest.getInstance("MD5").digest(plain.toByteArray()).joinToString("") { "%02X".format(it) }
        return fields + ("sign" to sign)
    }

    private fun exercises(bookId: Int) = list("exercises").filter { it.i("exercise_book_id") == bookId }.sortedBy { it.i("turn") }

    private fun exercise(e: JsonObject) = mapOf(
        "id" to e.i("id"), "create_time" to e.s("create_time"), "error_options" to e.s("error_options"), "category_id" to e.i("category_id"),
        "right_options" to e.s("right_options"), "tips" to e.s("tips"), "title" to e.s("title"), "title_desc" to e.s("title_desc"),
        "media" to e.s("media"), "type" to e.i("type"), "turn" to e.i("turn"), "isBoolean" to false, "isClick" to false
    )

    private fun bookWords(bookId: Int) = list("words").filter { it.i("book_id") == bookId }

    private fun learnedToday(u: User, bookId: Int) = bookWords(bookId).count { u.learned[it.i("id")] == today() }

    private fun newCount(u: User, bookId: Int): Int {
        val daily = u.info["new_word_count_daily"] as Int
        return minOf((daily - learnedToday(u, bookId)).coerceAtLeast(0), bookWords(bookId).count { it.i("id") !in u.learned })
    }

    private fun review(u: User, bookId: Int) = bookWords(bookId).filter { it.i("id") in u.learned && it.i("id") !in u.reviewed }

    private fun ids(p: P) = p["ids"].orEmpty().split(",").mapNotNull { it.trim().toIntOrNull() }.filter { id -> list("words").any { it.i("id") == id } }

    // PlayDataBean for study, plus is_finish/err_count that word/plan's WordListContent reads.
    private fun word(u: User, w: JsonObject) = mapOf(
        "id" to w.s("id"), "isPlay" to false, "category" to w.s("category"), "sheet1" to w.s("sheet1"), "kr_words" to w.s("kr_words"),
        "cn_words" to w.s("cn_words"), "kr_part_of_speech" to w.s("kr_part_of_speech"), "related_words_original" to w.s("related_words_original"),
        "related_words" to w.s("related_words"), "create_time" to w.s("create_time"), "update_time" to w.s("create_time"), "mark" to w.s("mark"),
        "delete_time" to "", "is_finish" to if (w.i("id") in u.learned) 1 else 0, "err_count" to (u.errWords[w.i("id")] ?: 0)
    )

    private fun type(path: String) = when (path.substringAfterLast('.')) {
        "png" -> "image/png"
        "jpg" -> "image/jpeg"
        "wav" -> "audio/wav"
        "html" -> "text/html; charset=utf-8"
        "apk" -> "application/vnd.android.package-archive"
        else -> "application/octet-stream"
    }

    // Half a second of a sine tone, 8 kHz 8-bit mono.
    private fun wav(hz: Int): ByteArray {
        val n = 4000
        val b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + n).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1.toShort()).putShort(1.toShort())
            .putInt(8000).putInt(8000).putShort(1.toShort()).putShort(8.toShort()).put("data".toByteArray()).putInt(n)
        for (i in 0 until n) b.put((128 + 100 * sin(2 * PI * hz * i / 8000)).toInt().toByte())
        return b.array()
    }
}

fun main() {
    val server = TopikServer()
    println(server.start())
}
