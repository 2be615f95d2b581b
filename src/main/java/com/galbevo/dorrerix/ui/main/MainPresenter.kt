package com.galbevo.dorrerix.ui.main

/** The main screen's presenter: MainActivity keeps a field of this type and calls nothing on it. */
class MainPresenter
