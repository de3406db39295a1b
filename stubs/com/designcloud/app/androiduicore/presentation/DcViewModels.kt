// Stand-in for the DesignCloud SDK's page view model and renderer: a plain scrollable page, no real engine.
package com.designcloud.app.androiduicore.presentation

import androidx.activity.ComponentActivity
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.designcloud.app.morpheus.DesignCloudApp
import kotlinx.coroutines.launch

class DcPageViewModel(val app: DesignCloudApp, val path: String) : ViewModel() {
    val scrollState = ScrollState(0)
    internal var scrollManager: ((ScrollState) -> Unit)? = null

    fun setPageScrollManager(l: (ScrollState) -> Unit) {
        scrollManager = l
    }

    fun scrollToTop() {
        viewModelScope.launch { scrollState.scrollTo(0) }
    }
}

fun dcViewModels(activity: ComponentActivity, app: DesignCloudApp, path: String, key: String): DcPageViewModel {
    app.appGlobal.scaffoldBody = path
    val factory = viewModelFactory { initializer { DcPageViewModel(app, path) } }
    return ViewModelProvider(activity, factory)[key, DcPageViewModel::class.java]
}

@Composable
fun DcPage(vm: DcPageViewModel, modifier: Modifier = Modifier) {
    LaunchedEffect(vm) {
        snapshotFlow { vm.scrollState.value }.collect { vm.scrollManager?.invoke(vm.scrollState) }
    }
    Column(modifier.verticalScroll(vm.scrollState)) {
        BasicText(vm.app.appGlobal.currentDomain)
        BasicText(vm.path)
        repeat(40) { BasicText("Section ${it + 1}", Modifier.padding(16.dp)) }
    }
}
