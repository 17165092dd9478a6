package `fun`.harshit.studymarkets.insights

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import java.time.ZoneId

/** Market times are shown and grouped in India Standard Time. */
val IST: ZoneId = ZoneId.of("Asia/Kolkata")

/** Loose JSON readers for [InsightsParse]: each takes the first of [keys] that holds a usable value. */
internal fun asObj(e: JsonElement?): JsonObject? = e as? JsonObject

internal fun asArr(e: JsonElement?): JsonArray? = e as? JsonArray

internal fun prim(e: JsonElement?): JsonPrimitive? = (e as? JsonPrimitive)?.takeIf { it !is JsonNull }

/** Trimmed, non-blank text. */
internal fun str(o: JsonObject, vararg keys: String): String? =
    keys.firstNotNullOfOrNull { k -> prim(o[k])?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() } }

internal fun num(o: JsonObject, vararg keys: String): Double? =
    keys.firstNotNullOfOrNull { k -> prim(o[k])?.let(InsightsParse::number) }

internal fun int(o: JsonObject, vararg keys: String): Int? = num(o, *keys)?.toInt()

internal fun flag(o: JsonObject, vararg keys: String): Boolean? =
    keys.firstNotNullOfOrNull { k -> prim(o[k])?.let { it.booleanOrNull ?: it.contentOrNull?.trim()?.lowercase()?.toBooleanStrictOrNull() } }

/** The first array among [keys]; empty when none. */
internal fun items(o: JsonObject, vararg keys: String): List<JsonElement> =
    keys.firstNotNullOfOrNull { asArr(o[it]) } ?: emptyList()

internal fun objs(o: JsonObject, vararg keys: String): List<JsonObject> = items(o, *keys).mapNotNull(::asObj)

internal fun strs(o: JsonObject, vararg keys: String): List<String> =
    items(o, *keys).mapNotNull { prim(it)?.contentOrNull?.trim()?.takeIf(String::isNotEmpty) }

internal fun doubles(o: JsonObject, vararg keys: String): List<Double> =
    items(o, *keys).mapNotNull { prim(it)?.let(InsightsParse::number) }

/** A numeric array that keeps nulls at their index, so it stays aligned with the candles. */
internal fun series(o: JsonObject, vararg keys: String): List<Double?> =
    items(o, *keys).map { prim(it)?.let(InsightsParse::number) }
