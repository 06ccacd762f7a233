package unnamed

/** Stand-in for kotlin-reflect's class descriptor (obfuscated name pm0). */
open class pm0
