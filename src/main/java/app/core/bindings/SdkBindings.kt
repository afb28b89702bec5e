package app.core.bindings

/**
 * The SDK pieces (news detail, mini-app command, service locator, ad config, OAID) are reached
 * directly, through their own getInstance/getInst or constructors; no factory asks for one of
 * their interfaces, so there is nothing to bind.
 */
internal fun bindSdk() {
}
