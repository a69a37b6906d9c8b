package unnamed

/** The signed-in account: the user uid that login stores ("未登录" before login). */
object AccountStore {
    fun currentAccount(): String = getUserUid()
}
