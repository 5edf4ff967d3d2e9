/*
 * Parses email magic links and OAuth return links into a challenge id and token, with no Android
 * dependencies. Both parsers accept a link only when the text before '#' equals origin plus
 * "/app", ignoring trailing slashes. They then split the fragment into key=value pairs with
 * URL-decoded values; parseSocial does this through the private fragment helper and also checks a
 * provider. Any failed check returns null.
 */
package ru.ixnorix.pair.app

import java.net.URLDecoder
import kotlin.text.Regex

/**
 * Разбор magic-ссылки из email (fragment-flow).
 * Чистое, без Android-зависимостей.
 *
 * challenge/token проверяются регулярными выражениями, иначе ссылка отклоняется.
 */
object EmailLink {
    private val CHALLENGE = Regex("")
    private val TOKEN = Regex("")

    data class Parsed(val challengeId: String, val token: String)

    /**
     * Принимает только ссылку вида `<origin>/app#...` с fragment
     * `auth=email&challenge_id=…&token=…`; иначе null.
     */
    fun parse(link: String, origin: String): Parsed? {
        val l = link.trim()
        val hashIdx = l.indexOf('#')
        if (hashIdx < 0) return null
        val base = l.substring(0, hashIdx).trimEnd('/')
        // Because trailing slashes are trimmed, "<origin>/app/#..." is accepted the same as
        // "<origin>/app#...".
        if (base != "$origin/app") return null // только наш хост /app
        val fragment = l.substring(hashIdx + 1)
        val params = fragment.split('&').mapNotNull { pair ->
            val kv = pair.split('=', limit = 2)
            // A pair without '=' is dropped, and limit = 2 keeps any later '=' inside the value. A
            // value that fails to decode maps to null, so its check below rejects the link. With
            // duplicate keys, toMap keeps the last one.
            if (kv.size == 2) kv[0] to runCatching { URLDecoder.decode(kv[1], "UTF-8") }.getOrNull() else null
        }.toMap()
        if (params["auth"] != "email") return null
        // A missing, undecodable or non-matching value returns null.
        val challenge = params["challenge_id"]?.takeIf { it.matches(CHALLENGE) } ?: return null
        val token = params["token"]?.takeIf { it.matches(TOKEN) } ?: return null
        return Parsed(challenge, token)
    }

    /** Разобранный OAuth-маркер. */
    data class Social(val provider: String, val challengeId: String, val token: String)

    /** Принимает `<origin>/app` + fragment `auth=oauth&provider=…&challenge_id=…&token=…`. */
    fun parseSocial(link: String, origin: String): Social? {
        val frag = fragment(link, origin) ?: return null
        if (frag["auth"] != "oauth") return null
        /**
         * The provider must equal one of the two listed values; anything else returns null.
         */
        val provider = frag["provider"]?.takeIf { it == "yandex" || it == "" } ?: return null
        val challenge = frag["challenge_id"]?.takeIf { it.matches(CHALLENGE) } ?: return null
        val token = frag["token"]?.takeIf { it.matches(TOKEN) } ?: return null
        return Social(provider, challenge, token)
    }

    /** Параметры fragment при ссылке на `<origin>/app`; иначе null. */
    private fun fragment(link: String, origin: String): Map<String, String?>? {
        val l = link.trim()
        val hashIdx = l.indexOf('#')
        if (hashIdx < 0) return null
        val base = l.substring(0, hashIdx).trimEnd('/')
        if (base != "$origin/app") return null
        val fragment = l.substring(hashIdx + 1)
        return fragment.split('&').mapNotNull { pair ->
            val kv = pair.split('=', limit = 2)
            if (kv.size == 2) kv[0] to runCatching { URLDecoder.decode(kv[1], "UTF-8") }.getOrNull() else null
        }.toMap()
    }
}
