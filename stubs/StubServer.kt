/*
 * Stand-in (stubs/): the one small HTTPS server that replaces both servers the app calls, on
 * 127.0.0.1 only. Under /native it answers the native app's API (NativeApi, app/net/PairAppApi,
 * setting pair.endpoint); at the root (/api/…) the questionnaire API (QuestionnaireApi,
 * data/remote/PairApiClient, setting pair.api.url, which must be a bare origin); /legal/{id} serves
 * the legal texts. State lives in memory; content (questions, decks, …) comes from content.json.
 * Sign-in codes are not mailed or texted: they are recorded for tests and the start program
 * (lastCode, lastLink). Billing answers unpaid; only test code may call setPaid.
 * TLS: build-support/DevCert.java's key store (system property stub.keyStore), SSLContext from the
 * default provider (Conscrypt under Robolectric).
 */
package ru.ixnorix.pair.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object StubServer {
    const val DEFAULT_PORT = 18443

    /**
     * Robolectric loads test classes again in each sandbox; the server lives once per JVM in the
     * system class loader's copy of this object, and sandbox copies relay to it.
     */
    private val home: Class<*>? = ClassLoader.getSystemClassLoader()
        .takeIf { it !== StubServer::class.java.classLoader }
        ?.let { runCatching { Class.forName(StubServer::class.java.name, true, it) }.getOrNull() }

    private fun relay(name: String, vararg args: Any): Any? =
        home!!.methods.first { it.name == name && it.parameterCount == args.size }.invoke(null, *args)

    private var server: HttpsServer? = null
    private val codes = ConcurrentHashMap<String, String>()
    private val links = ConcurrentHashMap<String, String>()
    lateinit var origin: String
        private set
    internal val content: JsonObject by lazy {
        Json.parseToJsonElement(StubServer::class.java.getResourceAsStream("content.json")!!.reader().readText()).jsonObject
    }
    private val native by lazy { NativeApi() }
    private val questionnaire by lazy { QuestionnaireApi() }

    /**
     * Starts the server once per JVM and returns its port: the port of pair.endpoint when that
     * points at 127.0.0.1, else DEFAULT_PORT; unset settings are pointed at it (pair.endpoint =
     * origin/native, pair.api.url = origin). Call it before the app reads BuildConfig.
     */
    @JvmStatic fun ensureStarted(): Int = if (home != null) relay("ensureStarted") as Int else synchronized(this) {
        server?.let { return it.address.port }
        val endpoint = System.getProperty("pair.endpoint")
        val port = endpoint?.let { runCatching { URI(it) }.getOrNull() }?.takeIf { it.host == "127.0.0.1" }?.port ?: DEFAULT_PORT
        origin = "https://127.0.0.1:$port"
        if (endpoint == null) System.setProperty("pair.endpoint", "$origin/native")
        if (System.getProperty("pair.api.url") == null) System.setProperty("pair.api.url", origin)
        val pw = "changeit".toCharArray()
        val ks = KeyStore.getInstance("PKCS12").apply {
            FileInputStream(System.getProperty("stub.keyStore", "target/tls/server.p12")).use { load(it, pw) }
        }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, pw) }
        val tls = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        val s = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.httpsConfigurator = HttpsConfigurator(tls)
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        s.createContext("/") { ex -> handle(ex) }
        s.start()
        server = s
        port
    }

    /** The last sign-in code issued for an email address or a phone number (+7…). */
    @JvmStatic fun lastCode(key: String): String? = if (home != null) relay("lastCode", key) as String? else codes[key.lowercase()]

    /** The last sign-in return link: email magic link (by address) or social return (by provider). */
    @JvmStatic fun lastLink(key: String): String? = if (home != null) relay("lastLink", key) as String? else links[key.lowercase()]

    /** Tests only: marks a pair as paid ("Вдвоём" access) or unpaid. */
    @JvmStatic fun setPaid(pairId: String, paid: Boolean) {
        if (home != null) relay("setPaid", pairId, paid) else native.setPaid(pairId, paid)
    }

    /** Tests only: today's question of a pair, by its id in content.json's daily list. */
    @JvmStatic fun setQuestion(pairId: String, id: String) {
        if (home != null) relay("setQuestion", pairId, id) else native.setQuestion(pairId, id)
    }

    internal fun issued(key: String, code: String, link: String? = null) {
        codes[key.lowercase()] = code
        link?.let { links[key.lowercase()] = it }
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.trim('/')
        var status = 200
        var type = "application/json; charset=utf-8"
        val call = Call(ex, path.removePrefix("native").trim('/'), ex.requestBody.use { it.readBytes() })
        val out: ByteArray = try {
            val result = when {
                path == "native" || path.startsWith("native/") -> native.routes.dispatch(call)
                path.startsWith("legal/") -> legalText(path.removePrefix("legal/")).also { type = "text/plain; charset=utf-8" }
                else -> questionnaire.routes.dispatch(call)
            }
            when (result) {
                is ByteArray -> result.also { type = "image/jpeg" }
                is String -> result.toByteArray()
                is JsonElement -> result.toString().toByteArray()
                else -> "{}".toByteArray()
            }
        } catch (f: Fail) {
            status = f.status
            j("detail" to JsonObject(mapOf("code" to JsonPrimitive(f.code), "message" to JsonPrimitive(f.message)) + f.extra)).toString().toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            status = 500
            j("detail" to j("code" to "server_error", "message" to e.toString())).toString().toByteArray()
        }
        call.cookies.forEach { ex.responseHeaders.add("Set-Cookie", it) }
        ex.responseHeaders.add("Content-Type", type)
        ex.responseHeaders.add("Cache-Control", "no-store")
        ex.sendResponseHeaders(status, if (out.isEmpty()) -1 else out.size.toLong())
        ex.responseBody.use { it.write(out) }
    }

    /** The legal documents (content.json "legal"): version, text, hash of the text, URL here. */
    internal fun legal(id: String): JsonObject {
        val doc = content["legal"]!!.jsonObject[id]?.jsonObject ?: fail(404, "document_not_found", "Документ не найден")
        return j("version" to doc.str("version"), "sha256" to sha256(doc.str("text")!!), "url" to "$origin/legal/$id",
            "title" to doc.str("title"), "text" to doc.str("text"))
    }

    private fun legalText(id: String): String = legal(id).let { "${it.str("title")}\n\n${it.str("text")}" }
}

/** One request: method, path segments (after the API prefix), JSON body, headers, cookies to set. */
class Call(private val ex: HttpExchange, path: String, val bytes: ByteArray) {
    val method: String = ex.requestMethod
    val parts: List<String> = path.split('/')
    val cookies = mutableListOf<String>()
    val body: JsonObject by lazy {
        runCatching { Json.parseToJsonElement(String(bytes)).jsonObject }.getOrElse { JsonObject(emptyMap()) }
    }
    fun header(name: String): String? = ex.requestHeaders.getFirst(name)
    fun query(name: String): String? = ex.requestURI.rawQuery?.split('&')?.map { it.split('=', limit = 2) }
        ?.firstOrNull { it[0] == name }?.getOrNull(1)
    fun cookie(name: String): String? = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }
        .map { it.trim().split('=', limit = 2) }.firstOrNull { it[0] == name }?.getOrNull(1)
    fun bearer(): String? = header("Authorization")?.removePrefix("Bearer ")?.trim()
    fun str(key: String) = body.str(key)
    fun int(key: String) = body.int(key)
    fun bool(key: String) = body.bool(key)
}

/** An error answer: {"detail": {"code", "message", …extra}} with the given status. */
class Fail(val status: Int, val code: String, override val message: String, val extra: Map<String, JsonElement> = emptyMap()) : Exception(message)

fun fail(status: Int, code: String, message: String, extra: Map<String, JsonElement> = emptyMap()): Nothing =
    throw Fail(status, code, message, extra)

/** A route table: patterns like "api/product/pairs/{}/mood" where {} captures one segment. */
class Routes(private val lock: Any) {
    private val list = mutableListOf<Triple<String, List<String>, (Call, List<String>) -> Any?>>()
    fun on(method: String, pattern: String, handler: (Call, List<String>) -> Any?) {
        list += Triple(method, pattern.split('/'), handler)
    }
    fun dispatch(call: Call): Any? = synchronized(lock) {
        for ((method, pattern, handler) in list) {
            if (pattern.size != call.parts.size) continue
            val args = mutableListOf<String>()
            if (pattern.indices.all { i -> if (pattern[i] == "{}") call.parts[i].isNotEmpty().also { args += call.parts[i] } else pattern[i] == call.parts[i] }) {
                if (method == call.method) return handler(call, args)
            }
        }
        fail(404, "not_found", "Нет такого адреса")
    }
}

/** Builds a JSON object; null values are left out (the clients read a missing key as its default). */
fun j(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.filter { it.second != null }.associate { it.first to jv(it.second) })

fun jv(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject(value.entries.filter { it.value != null }.associate { it.key.toString() to jv(it.value) })
    is Iterable<*> -> JsonArray(value.map(::jv))
    else -> JsonPrimitive(value.toString())
}

fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull
fun JsonObject.bool(key: String): Boolean? = (this[key] as? JsonPrimitive)?.booleanOrNull
fun JsonObject.obj(key: String): JsonObject? = this[key] as? JsonObject
fun JsonObject.list(key: String): List<JsonObject> = (this[key] as? JsonArray)?.map { it.jsonObject }.orEmpty()
fun JsonObject.strings(key: String): List<String> = (this[key] as? JsonArray)?.map { it.jsonPrimitive.content }.orEmpty()

private val random = SecureRandom()
private const val TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-"

/** Random text from [alphabet]: ids and tokens (URL-safe), codes (digits), pair codes (A-Z0-9). */
fun token(length: Int, alphabet: String = TOKEN_CHARS) = String(CharArray(length) { alphabet[random.nextInt(alphabet.length)] })

fun digits(length: Int) = token(length, "0123456789")

fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
