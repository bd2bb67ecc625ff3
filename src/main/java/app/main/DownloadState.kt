package app.main

/** Idle: an immediate update is needed; Ready: a flexible one is offered; Failed: none. */
enum class DownloadState { Idle, Ready, Failed }
