package com.norvabex.auth

/** A WebDAV account: its name, the SHA-256 hash of its password, and its rights. */
data class User(
    val username: String,
    val passwordHash: String,
    val isAdmin: Boolean = false,
    val canRead: Boolean = true,
    val canWrite: Boolean = true,
    val canList: Boolean = true,
)
