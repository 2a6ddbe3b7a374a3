package com.calrivik;

/**
 * @Name BaseView
 * @Description 所有View的基类
 */

public interface BaseView<T> {

    /**
     * Gives the view its presenter; T is the presenter type.
     */
    void setPresenter(T presenter);

}
