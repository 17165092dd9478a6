package network

/** While set, the app makes no calls to the server. */
object NetworkGate {
    @Volatile var blocked: Boolean = false
}
