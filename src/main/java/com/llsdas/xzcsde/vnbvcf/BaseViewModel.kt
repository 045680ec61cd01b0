package com.llsdas.xzcsde.vnbvcf

import androidx.lifecycle.ViewModel

/** Base of the screens' view models (see ViewModelActivity). */
abstract class BaseViewModel : ViewModel()
