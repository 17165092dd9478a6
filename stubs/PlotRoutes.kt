/*
 * Stand-in for the Keel server's funding rates, which the Plot tab's FundingCompare reads: each
 * symbol's rate at each venue, computed from stubs/data/funding.csv (time, symbol, venue, rate).
 */
package stubs

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

fun KeelServer.plotRoutes() {
    route("GET", "/actions/markets/funding") { call ->
        val rows = data.resolve("funding.csv").readLines().drop(1).filter { it.isNotBlank() }.map { it.split(',') }
        val wanted = call.param("symbols").split(',').map { it.trim().uppercase() }.filter { it.isNotEmpty() }
        val missing = wanted.filter { s -> rows.none { it[1] == s } }
        if (wanted.isEmpty() || missing.isNotEmpty()) throw Refusal(404, "no funding rates for ${missing.ifEmpty { listOf("(none)") }.joinToString()}")
        buildJsonObject {
            put("symbols", buildJsonArray {
                wanted.forEach { s ->
                    val mine = rows.filter { it[1] == s }
                    val venues = mine.groupBy { it[2] }.map { (venue, rs) ->
                        val rates = rs.sortedBy { it[0] }.map { it[3].toDouble() }
                        Triple(venue, rates, rs.sortedBy { it[0] }.map { it[0] })
                    }
                    add(buildJsonObject {
                        put("symbol", s)
                        put("spread", venues.maxOf { it.second.last() } - venues.minOf { it.second.last() })
                        put("venues", buildJsonArray {
                            venues.forEach { (venue, rates, times) ->
                                add(buildJsonObject {
                                    put("venue", venue)
                                    put("rate", rates.last())
                                    put("average", rates.average())
                                    // Three fundings a day: the yearly rate in percent.
                                    put("annualized", rates.last() * 3 * 365 * 100)
                                    put("history", buildJsonArray {
                                        times.zip(rates).forEach { (t, r) -> add(buildJsonObject { put("time", t); put("rate", JsonPrimitive(r)) }) }
                                    })
                                })
                            }
                        })
                    })
                }
            })
        }
    }
}
