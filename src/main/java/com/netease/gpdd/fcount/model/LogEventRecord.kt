package com.netease.gpdd.fcount.model

// 仅仅供 FCount 内部使用
internal data class LogEventRecord(
    val name: String,
    val params: Map<String, Any>?,
    /**
     * 时间戳，以毫秒计算
     */
    val tsMills: Long
)
