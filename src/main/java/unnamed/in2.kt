package unnamed

/** Stand-in for kotlin-reflect's class type constructor (obfuscated name in2); h() gives its supertypes. */
abstract class in2(val a: n57, val b: pm0) {
    abstract fun h(): List<zk2>
}
