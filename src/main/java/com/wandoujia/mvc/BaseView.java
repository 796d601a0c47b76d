package com.wandoujia.mvc;

import android.view.View;

/** A view of the list MVC: the Android view that shows one model. */
public interface BaseView {
    View getView();
}
