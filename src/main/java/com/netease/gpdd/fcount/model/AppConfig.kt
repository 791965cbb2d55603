/*
 * Immutable bundle of an endpoint URL, user, token, project name and secret.
 */
package com.netease.gpdd.fcount.model

data class AppConfig(
    val proximaUrl: String,
    val proximaUser: String,
    val proximaToken: String,
    val projectName: String,
    val projectSecret: String
)
