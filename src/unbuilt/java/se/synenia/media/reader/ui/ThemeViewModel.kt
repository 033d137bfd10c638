/*
 * Exposes the configured ThemeConfig as a StateFlow, fed by observing the configuration repository
 * for the lifetime of the ViewModel's scope.
 */
package se.synenia.media.reader.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

import org.koin.android.annotation.KoinViewModel

import se.synenia.prenly.domain.model.color.ThemeConfig

import unnamed.ConfigurationRepository
import unnamed.observe

@KoinViewModel
class ThemeViewModel(
    configurationRepository: ConfigurationRepository
) : ViewModel() {
    /**
     * With Eagerly, collection starts when the ViewModel is built. Readers see a default
     * ThemeConfig() until the first configuration arrives, and collection stops when
     * viewModelScope is cancelled.
     */
    val themeConfig: StateFlow<ThemeConfig> =
        configurationRepository
            .configuration
            .observe()
            .stateIn(viewModelScope, SharingStarted.Eagerly, ThemeConfig())
}
