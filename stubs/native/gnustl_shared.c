/*
 * Stand-in for the GNU C++ runtime library libgnustl_shared.so, which the app loads before the
 * game client library. The stand-in game client is plain C and needs nothing from it, so this
 * library is empty.
 */
