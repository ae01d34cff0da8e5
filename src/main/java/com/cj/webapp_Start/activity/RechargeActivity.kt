package com.cj.webapp_Start.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * The live SDK's recharge screen; the recharge page itself is the applet's, opened through the page.
 */
class RechargeActivity : AppCompatActivity()
