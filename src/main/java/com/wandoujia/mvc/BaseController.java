package com.wandoujia.mvc;

/** Fills a view with a model. */
public interface BaseController<V extends BaseView, M> {
    void bind(V view, M model);
}
