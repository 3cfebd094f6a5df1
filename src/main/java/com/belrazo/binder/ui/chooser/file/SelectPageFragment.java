package com.belrazo.binder.ui.chooser.file;

/**
 * The page chooser of a binder ("binder_id"): the binder's folders and files are browsed as in the
 * file chooser, and the files picked stand for their pages. The choice is posted the same way, an
 * ActionEvent with the arguments' "action_id".
 */
public class SelectPageFragment extends SelectFilesFragment {
}
