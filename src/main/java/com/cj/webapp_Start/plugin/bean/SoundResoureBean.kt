package com.cj.webapp_Start.plugin.bean

/**
 * The novel audio that is playing: its address, ids, cover and the second it got to.
 */
class SoundResoureBean {
    var addr: String? = null
    var vid: String? = null
    var articleId: String? = null
    var imgSrc: String? = null
    var novelType: Int = 0
    var currentSecond: Int = 0
}
