/*
 * Forwards the caller's request to CoreActivity and hands CoreActivity's result to ResultCallback.
 * onCreate copies the incoming intent action and its "request" string extra into a new intent,
 * adds a fixed CustomBuildConfig serialized as JSON with Gson, and launches it through launcher.
 */
package com.valberio.demoapp

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import com.google.gson.Gson
import `in`.gov.valberio.core.CoreActivity
import `in`.gov.valberio.utility.utils.CustomBuildConfig

class FaceAuthActivity : ComponentActivity() {

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED; registering from a later callback would throw.
     */
    val launcher = registerForActivityResult(StartActivityForResult(),
        ResultCallback(this, 24)
    )

    companion object {
        const val INITIAL_STATE = 0
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val requestXml = intent.getStringExtra("request")

        val coreIntent =
            Intent(this, CoreActivity::class.java)

        coreIntent.putExtra("intent_action_from_aua", intent.action)
        coreIntent.putExtra("request_xml_from_aua", requestXml)


        val config = CustomBuildConfig(
            isDebug = false,
            appId = "in.gov.valberio.mellanix",
            appVersion = "1.3.1",
            appVersionCode = 29,
            // The system property mellanix.baseUrl points a host run at a server of its own.
            baseUrl = System.getProperty("mellanix.baseUrl") ?: "https://face-auth.example/",
            flavor = "prod",
            buildType = "release",
            language = "en",
        )

        coreIntent.putExtra("custom_build_config",Gson().toJson(config))

        launcher.launch(coreIntent)
    }
}
