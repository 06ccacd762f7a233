package unnamed

/** Stand-in for kotlin-reflect's storage manager (obfuscated name n57): holds nothing here. */
class n57
