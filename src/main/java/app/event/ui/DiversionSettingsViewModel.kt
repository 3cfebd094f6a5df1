/*
 * Exposes two feature flags from AppSettings, each false when unset, and the diversion type labels
 * from a string array resource.
 */
package app.event.ui

import androidx.lifecycle.ViewModel

import com.evrizo.mobile.android.AppSettings
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.EvrizoApplication

class DiversionSettingsViewModel : ViewModel() {
    fun isActivityDiversionEnabled(): Boolean {
        return AppSettings.getInstance()
            .getBoolean(AppSettings.SettingKey.FeatureActivityDiversion, false)
    }

    fun isUserDefinedDiversionEnabled(): Boolean {
        return AppSettings.getInstance()
            .getBoolean(AppSettings.SettingKey.FeatureUserDefinedDiversion, false)
    }

    fun getDiversionTypes(): Array<out String> {
        // Read through the application singleton's resources.
        return EvrizoApplication.getInstance().resources.getStringArray(R.array.diversions_type)
    }
}
