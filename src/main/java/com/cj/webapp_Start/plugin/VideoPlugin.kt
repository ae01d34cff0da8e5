package com.cj.webapp_Start.plugin

/** True while the user is away choosing a file, so the launch screen's pause is not a leave. */
var goChoose: Boolean = false
