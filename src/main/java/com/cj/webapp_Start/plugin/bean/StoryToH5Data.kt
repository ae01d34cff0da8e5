package com.cj.webapp_Start.plugin.bean

/**
 * One downloaded title in the page's cache list; the covers are Base64 image bytes.
 */
class StoryToH5Data {
    var infoId: String? = null
    var author: String? = null
    var title: String? = null
    var maxClsName: String? = null
    var fullFlag: Double = 0.0
    var cornId: Int = 0
    var userId: String? = null
    var imgADdr: String? = null
    var horizontal: String? = null
}
