/*
 * Each invocation inflates R.layout.view_jc_web with the stored context and binds a fresh
 * ViewJcWebBinding, so repeated calls produce separate views.
 */
package com.cj.webapp_Start.view

import android.content.Context
import com.cj.webappStart.databinding.ViewJcWebBinding
import com.xyz.informercial.ktx.inflate

import io.saas.ol11gt.R

/**
 * Lazily creates the binding for [R.layout.view_jc_web].
 */
internal class JcWebViewIView(private val context: Context) : () -> ViewJcWebBinding {
    override fun invoke(): ViewJcWebBinding {
        return ViewJcWebBinding.bind(context.inflate(R.layout.view_jc_web))
    }
}
