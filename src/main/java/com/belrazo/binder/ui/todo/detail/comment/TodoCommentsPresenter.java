/*
 * Declares the comment actions a to-do's comments screen needs from its presenter: add a comment
 * from text, change a comment's text, and delete a comment.
 */
package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * What the to-do's comments ask of their presenter (TodoCommentsPresenterImpl).
 */
public interface TodoCommentsPresenter extends MvpPresenter<TodoCommentsView, BinderTodo> {
    void createComment(String comment);

    void updateComment(BinderComment comment, String text);

    void deleteComment(BinderComment comment);
}
