package unnamed

/** Stand-in for kotlin-reflect's storage manager: holds nothing here. */
class StorageManager
